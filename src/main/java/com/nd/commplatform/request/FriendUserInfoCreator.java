/*
 * Rebuilds an NdFriendUserInfo from a Parcel: a nested NdBaseUserInfo, then point and emotion
 * strings and an int online status.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdFriendUserInfo;

public class FriendUserInfoCreator implements Parcelable.Creator{
	public NdFriendUserInfo readFriendUserInfo(Parcel in) {
		NdFriendUserInfo ret = new NdFriendUserInfo();
		// The nested info is read with NdFriendUserInfo's class loader, which must also be able to
		// load NdBaseUserInfo, and the result is cast.
		ret.baseUserInfo = (NdBaseUserInfo) in.readParcelable(NdFriendUserInfo.class.getClassLoader());
		ret.point = in.readString();
		ret.emotion = in.readString();
		ret.onlineStatus = in.readInt();
		return ret;
	}

	public NdFriendUserInfo[] newFriendUserInfoArray(int size) {
		return null;
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readFriendUserInfo(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newFriendUserInfoArray(size);
	}

}
