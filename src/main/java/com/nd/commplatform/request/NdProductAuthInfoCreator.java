/*
 * Rebuilds product authorization info from a Parcel directly in createFromParcel, without a
 * separate readEntry step.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdProductAuthInfo;

public class NdProductAuthInfoCreator implements Parcelable.Creator<NdProductAuthInfo> {

	@Override
	public NdProductAuthInfo createFromParcel(Parcel source) {
		NdProductAuthInfo result = new NdProductAuthInfo();
		result.remainCnt = source.readInt();
		result.startTime = source.readString();
		result.endTime = source.readString();
		
		// The device-usability flag is the last value written; a nonzero int means usable.
		result.mUsableOnCurrentDevice = source.readInt() != 0;
		return result;
	}

	@Override
	public NdProductAuthInfo[] newArray(int size) {
		return null;
	}
}
