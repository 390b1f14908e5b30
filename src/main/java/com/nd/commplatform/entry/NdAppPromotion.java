/*
 * Parcelable record of one app promotion: app id and name, icon checksum, award name and count,
 * extra info and a description. Accessor names differ from field names: mAward is reached as the
 * award name and mChecksum as the icon checksum.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.AppPromotionCreator;

/**
 * 应用推广广告信息
 */
public class NdAppPromotion implements Parcelable {
	public int mAppId;
	public String mChecksum;
	public String mAppName;
	public String mAward;
	public int mAwardCount;
	public String mExt;
	public String mDesc;

	public static final Parcelable.Creator<NdAppPromotion> CREATOR = new AppPromotionCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @return 应用ID
	 */
	public int getAppId() {
		return mAppId;
	}

	/**
	 * @return 应用名称
	 */
	public String getAppName() {
		return mAppName;
	}

	/**
	 * @return 奖励数
	 */
	public int getAwardCount() {
		return mAwardCount;
	}

	/**
	 * @return 奖励物品名称
	 */
	public String getAwardName() {
		return mAward;
	}

	/**
	 * @return 应用的推广信息的描述
	 */
	public String getDesc() {
		return mDesc;
	}

	/**
	 * @return 扩展信息
	 */
	public String getExt() {
		return mExt;
	}

	/**
	 * @return 对应推广图标的校验码
	 */
	public String getIconChecksum() {
		return mChecksum;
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

	public void setAwardName(String award) {
		this.mAward = award;
	}

	public void setDesc(String desc) {
		this.mDesc = desc;
	}

	public void setExt(String ext) {
		this.mExt = ext;
	}

	public void setIconChecksum(String checksum) {
		this.mChecksum = checksum;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Strings go through writeValue, which puts a type tag before each one, so
		// AppPromotionCreator must read them with readValue rather than readString. The order is
		// id, name, checksum, award, count, desc, ext, which differs from the field order.
		dest.writeInt(mAppId);
		dest.writeValue(mAppName);
		dest.writeValue(mChecksum);
		dest.writeValue(mAward);
		dest.writeInt(mAwardCount);
		dest.writeValue(mDesc);
		dest.writeValue(mExt);
	}
}
