/*
 * Wraps a single NdUserInfo so detailed user data can be passed as one Parcelable.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.NdMyUserInfoDetailCreator;

public class NdMyUserInfoDetail implements Parcelable {
	
	public static final Parcelable.Creator<NdMyUserInfoDetail> CREATOR = new NdMyUserInfoDetailCreator();
	
	public NdUserInfo userInfo;
	
	public int describeContents() {
		return 0;
	}
	
	public NdUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(NdUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The whole parcel is this one nested object written with flags 0, so the reader only has
		// to read it back.
		dest.writeParcelable(userInfo, 0);
	}

}
