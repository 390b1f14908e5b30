/*
 * Parcelable description of one achievement: id, name, description, unlock flag, display text,
 * update time, checksum, and the current and completion progress values. Every field is public, so
 * the getters and setters are only one of two paths to the same data. Progress values are held as
 * Strings, not numbers.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.AppAchieveInfoCreator;

/**
 * 成就信息
 */
public class NdAppAchieveInfo implements Parcelable {
	public String achievementId;
	public String achievementName;
	public String description;
	/**
	 * Set through setIsUnlock and read through isUnlock(), which has the same name as this field.
	 */
	public boolean isUnlock;
	public String displayText;
	public String UpdateTime;
	public String checkSum;
	public String currentValue;
	public String completValue;
	
	/**
	 * AppAchieveInfoCreator rebuilds instances from a Parcel and must read the nine values in
	 * exactly the order writeToParcel writes them.
	 */
	public static final Parcelable.Creator<NdAppAchieveInfo> CREATOR = new AppAchieveInfoCreator();
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 成就ID
	 */
	public String getAchievementId() {
		return achievementId;
	}
	
	/**
	 * 成就名称
	 */
	public String getAchievementName() {
		return achievementName;
	}
	
	/**
	 * 成就校验码
	 */
	public String getCheckSum() {
		return checkSum;
	}
	
	/**
	 * 成就解锁进度
	 */
	public String getCompletValue() {
		return completValue;
	}
	
	/**
	 * 当前成就激活进度
	 */
	public String getCurrentValue() {
		return currentValue;
	}
	
	/**
	 * 成就描述
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * 解锁成就后在公告上的文字显示
	 */
	public String getDisplayText() {
		return displayText;
	}
	
	/**
	 * 成就最近更新的时间
	 */
	public String getUpdateTime() {
		return UpdateTime;
	}
	
	/**
	 * 成就是否已经被解锁
	 */
	public boolean isUnlock() {
		return isUnlock;
	}
	
	public void setAchievementId(String achievementId) {
		this.achievementId = achievementId;
	}
	
	public void setAchievementName(String achievementName) {
		this.achievementName = achievementName;
	}
	
	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}
	
	public void setCompletValue(String completValue) {
		this.completValue = completValue;
	}
	
	public void setCurrentValue(String currentValue) {
		this.currentValue = currentValue;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}
	
	public void setIsUnlock(boolean isUnlock) {
		this.isUnlock = isUnlock;
	}
	
	public void setUpdateTime(String UpdateTime) {
		this.UpdateTime = UpdateTime;
	}
	
	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(achievementId);
		dest.writeString(achievementName);
		dest.writeString(description);
		// The flag is written as an int, 1 when unlocked and 0 otherwise, so the reader must take
		// an int at this position, not a string.
		dest.writeInt(isUnlock ? 1 : 0);
		dest.writeString(displayText);
		dest.writeString(UpdateTime);
		dest.writeString(checkSum);
		dest.writeString(currentValue);
		dest.writeString(completValue);
	}
	
}
