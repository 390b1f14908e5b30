/*
 * Rebuilds redeemable goods info from a Parcel: a goods id string and then an int count, set
 * through setters in readEntry.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdRedeemGoodsInfo;

public class NdRedeemGoodsInfoCreator implements
		Parcelable.Creator<NdRedeemGoodsInfo> {
	
	public NdRedeemGoodsInfo readEntry(Parcel in) {
		NdRedeemGoodsInfo result = new NdRedeemGoodsInfo();
		// The id is read before the count, matching the order they were written.
		result.setGoodsId(in.readString());
		result.setGoodsCount(in.readInt());
		return result;
	}
	
	public NdRedeemGoodsInfo[] newEntryArray(int size) {
		return null;
	}

	@Override
	public NdRedeemGoodsInfo createFromParcel(Parcel source) {
		return readEntry(source);
	}

	@Override
	public NdRedeemGoodsInfo[] newArray(int size) {
		return newEntryArray(size);
	}

}
