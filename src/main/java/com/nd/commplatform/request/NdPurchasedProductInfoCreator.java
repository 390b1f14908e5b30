/*
 * Rebuilds purchased product info from a Parcel: product id and name, fee type, then nested
 * authorization info read through its class loader.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdProductAuthInfo;
import com.nd.commplatform.entry.NdPurchasedProductInfo;

public class NdPurchasedProductInfoCreator implements Parcelable.Creator<NdPurchasedProductInfo> {

	@Override
	public NdPurchasedProductInfo createFromParcel(Parcel source) {
		NdPurchasedProductInfo result = new NdPurchasedProductInfo();
		// The four reads must match the write order, because a Parcel has no field tags to correct
		// a mismatch.
		result.productId = source.readString();
		result.productName = source.readString();
		result.feeType = source.readInt();
		result.productAuthInfo = (NdProductAuthInfo) source.readParcelable(NdProductAuthInfo.class.getClassLoader());
		return result;
	}

	@Override
	public NdPurchasedProductInfo[] newArray(int size) {
		return null;
	}

}
