/*
 * Rebuilds another user's public profile from a Parcel: nested base user info, a sex enum,
 * province, city, age and online status. createFromParcel forwards to readEntry.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdStrangerUserInfo;

public class NdStrangerUserInfoCreator implements Parcelable.Creator<NdStrangerUserInfo> {
	
    public NdStrangerUserInfo readEntry(Parcel in) {
    	NdStrangerUserInfo result = new NdStrangerUserInfo();
    	// The base info comes back through its own creator and the sex value through Java
    	// serialization, so both must have been written in the matching way.
    	result.baseUserInfo = (NdBaseUserInfo) in.readParcelable(NdBaseUserInfo.class.getClassLoader());
    	result.sex = (NdSex) in.readSerializable();
    	result.province = in.readString();
    	result.city = in.readString();
    	// Age and online status are the two trailing ints, read in their written order.
    	result.age = in.readInt();
    	result.onlineStatus = in.readInt();
		return result;
	}

	public NdStrangerUserInfo[] newEntryArray(int size) {
		return null;
	}

	@Override
	public NdStrangerUserInfo createFromParcel(Parcel in) {
		return readEntry(in);
	}

	@Override
	public NdStrangerUserInfo[] newArray(int size) {
		return newEntryArray(size);
	}
}
