/*
 * Wraps a single NdMyBaseInfo so it can travel as a Parcelable of its own.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.NdMyUserInfoCreator;

public class NdMyUserInfo implements Parcelable {
	
	public static final Parcelable.Creator<NdMyUserInfo> CREATOR = new NdMyUserInfoCreator();
	
	public NdMyBaseInfo ndMyBaseInfo;
	
	public int describeContents() {
		return 0;
	}
	
	public NdMyBaseInfo getNdMyBaseInfo() {
		return ndMyBaseInfo;
	}

	public void setNdMyBaseInfo(NdMyBaseInfo ndMyBaseInfo) {
		this.ndMyBaseInfo = ndMyBaseInfo;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable records the nested object's class and then its own fields, and nothing
		// else goes into this parcel.
		dest.writeParcelable(ndMyBaseInfo, 0);
	}

}
