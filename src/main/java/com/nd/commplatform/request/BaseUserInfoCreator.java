/*
 * Rebuilds an NdBaseUserInfo from a Parcel by reading the uin, nickname and checksum strings in
 * order; createFromParcel delegates to readBaseUserInfo.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdBaseUserInfo;

public class BaseUserInfoCreator implements Parcelable.Creator{
	public NdBaseUserInfo readBaseUserInfo(Parcel in) {
		NdBaseUserInfo ret = new NdBaseUserInfo();
		// Swapping any of these reads would silently put one string into another field.
		ret.uin = in.readString();
		ret.nickName = in.readString();
		ret.checkSum = in.readString();
		return ret;
	}

	public NdBaseUserInfo[] newBaseUserInfoArray(int size) {
		return null;
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readBaseUserInfo(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newBaseUserInfoArray(size);
	}
}
