/*
 * Parcelable basic user profile holding id, nickname and avatar checksum, plus a friendship check
 * that asks SdkSettings about the id.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.SdkSettings;
import com.nd.commplatform.request.BaseUserInfoCreator;

/**
 * 用户基本信息
 */
public class NdBaseUserInfo implements Parcelable {
	public static final Parcelable.Creator<NdBaseUserInfo> CREATOR = new BaseUserInfoCreator();

	public String uin; // 用户UID
	public String nickName; // 用户昵称
	public String checkSum; // 用户头像checksum

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * @return 用户头像的校验码
	 */
	public String getCheckSum() {
		return checkSum;
	}

	/**
	 * @return 用户选择的呢称
	 */
	public String getNickName() {
		return nickName;
	}
	
	/**
	 * @return 用户UID
	 */
	public String getUin() {
		return uin;
	}
	
	/**
	 * 是否是当前登陆用户的好友
	 */
	public boolean isMyFriend() {
		// The && short-circuits, so when no user is logged in this returns false without calling
		// checkValue. Otherwise the result is whatever checkValue reports for this uin.
		return SdkSettings.loggedIn &&
				SdkSettings.checkValue(this.uin);
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}
	
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	public void setUin(String uin) {
		this.uin = uin;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// BaseUserInfoCreator must read uin, nickName and checkSum in this order.
		dest.writeString(uin);
		dest.writeString(nickName);
		dest.writeString(checkSum);
	}
}
