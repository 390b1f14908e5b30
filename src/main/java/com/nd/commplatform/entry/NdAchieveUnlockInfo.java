/*
 * Parcelable record of one achievement unlock: the achievement id, the current progress value and
 * the text to display. The fields are public, so they can be reached directly as well as through
 * the getters and setters.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.AchieveUnlockInfoCreator;

public class NdAchieveUnlockInfo implements Parcelable {
	public String achievementId;
	public long currentValue;
	public String displayText;
	/**
	 * AchieveUnlockInfoCreator rebuilds instances and must read the fields in the order
	 * writeToParcel writes them.
	 */
	public static final Parcelable.Creator<NdAchieveUnlockInfo> CREATOR = new AchieveUnlockInfoCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAchievementId() {
		return achievementId;
	}

	public long getCurrentValue() {
		return currentValue;
	}
	
	public String getDisplayText(){
		return displayText;
	}

	public void setAchievementId(String achievementId) {
		this.achievementId = achievementId;
	}

	public void setCurrentValue(long currentValue) {
		this.currentValue = currentValue;
	}
	
	public void setDisplayText(String displayText){
		this.displayText = displayText;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(achievementId);
		// Progress travels as a long here, unlike the String progress values in NdAppAchieveInfo.
		dest.writeLong(currentValue);
		dest.writeString(displayText);
	}
}
