/*
 * Rebuilds a user info entry whose only restored field is a nested base info object, read by
 * createFromParcel through readEntry.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdMyBaseInfo;
import com.nd.commplatform.entry.NdMyUserInfo;

public class NdMyUserInfoCreator implements Parcelable.Creator<NdMyUserInfo> {

	public NdMyUserInfo readEntry(Parcel in) {
		NdMyUserInfo result = new NdMyUserInfo();
		// The nested type's class loader lets readParcelable find that class and its creator.
		result.ndMyBaseInfo = (NdMyBaseInfo)in.readParcelable(NdMyBaseInfo.class.getClassLoader());
		return result;
	}

	public NdMyUserInfo[] newEntryArray(int size) {
		return null;
	}

	@Override
	public NdMyUserInfo createFromParcel(Parcel in) {
		return readEntry(in);
	}

	@Override
	public NdMyUserInfo[] newArray(int size) {
		return newEntryArray(size);
	}
}
