/*
 * Rebuilds a payment result from a Parcel: a success flag, the order serial, goods id and name, a
 * goods count and a description. createFromParcel forwards to readEntry.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdPayResultInfo;

public class NdPayResultInfoCreator implements Parcelable.Creator<NdPayResultInfo> {

	public NdPayResultInfo readEntry(Parcel in) {
		NdPayResultInfo result = new NdPayResultInfo();
		// The flag is stored as an int; any nonzero value reads as success.
		result.isSuccess = in.readInt() != 0;
		result.orderSerial = in.readString();
		result.goodsId = in.readString();
		result.goodsName = in.readString();
		// goodsCount is read as a double, so it must have been written as a double.
		result.goodsCount = in.readDouble();
		result.payDescription = in.readString();
		return result;
	}
	
	@Override
	public NdPayResultInfo createFromParcel(Parcel in) {
        return readEntry(in);
    }

    @Override
    public NdPayResultInfo[] newArray(int size) {
        return newEntryArray(size);
    }
    
    public NdPayResultInfo[] newEntryArray(int size) {
    	return null;
    }
}
