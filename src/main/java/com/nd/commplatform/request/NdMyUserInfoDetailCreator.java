/*
 * Rebuilds a user info detail entry from a Parcel; its only restored field is a nested user info
 * object, read through readEntry.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdMyUserInfoDetail;
import com.nd.commplatform.entry.NdUserInfo;

public class NdMyUserInfoDetailCreator implements Parcelable.Creator<NdMyUserInfoDetail> {

	public NdMyUserInfoDetail readEntry(Parcel in) {
		NdMyUserInfoDetail result = new NdMyUserInfoDetail();
		// Passing the nested type's class loader lets readParcelable find that class and its
		// creator.
		result.userInfo = (NdUserInfo)in.readParcelable(NdUserInfo.class.getClassLoader());
		return result;
	}

	public NdMyUserInfoDetail[] newEntryArray(int size) {
		return null;
	}

	@Override
	public NdMyUserInfoDetail createFromParcel(Parcel in) {
		return readEntry(in);
	}

	@Override
	public NdMyUserInfoDetail[] newArray(int size) {
		return newEntryArray(size);
	}
}
