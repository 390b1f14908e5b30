/*
 * Parcelable record of an award earned from an app promotion: app id and name, award name and
 * count, and an award message. All are public fields, mirrored by getters and setters.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.AppPromotionAwardCreator;

/**
 * 应用推广奖励信息
 */
public class NdAppPromotionAward implements Parcelable {
	public static final Parcelable.Creator<NdAppPromotionAward> CREATOR = new AppPromotionAwardCreator();

	public int mAppId;
	public String mAppName;
	public String mAwardName;
	public int mAwardCount;
	public String mAwardMessage;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 应用ID
	 */
	public int getAppId() {
		return mAppId;
	}

	/**
	 * 应用名称
	 */
	public String getAppName() {
		return mAppName;
	}

	/**
	 * 奖励数
	 */
	public int getAwardCount() {
		return mAwardCount;
	}

	/**
	 * 奖励信息
	 */
	public String getAwardMessage() {
		return mAwardMessage;
	}

	/**
	 * 奖励物品名称
	 */
	public String getAwardName() {
		return mAwardName;
	}

	public void setAppId(int appId) {
		this.mAppId = appId;
	}

	public void setAppName(String appName) {
		this.mAppName = appName;
	}

	public void setAwardCount(int awardCount) {
		this.mAwardCount = awardCount;
	}

	public void setAwardMessage(String awardMessage) {
		this.mAwardMessage = awardMessage;
	}

	public void setAwardName(String awardName) {
		this.mAwardName = awardName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Strings are written with writeValue, which adds a type tag before each one, so
		// AppPromotionAwardCreator must use readValue and follow this order: id, app name, award
		// name, count, message.
		dest.writeInt(mAppId);
		dest.writeValue(mAppName);
		dest.writeValue(mAwardName);
		dest.writeInt(mAwardCount);
		dest.writeValue(mAwardMessage);
	}
}
