/*
 * Rebuilds a product use result from a Parcel: a can-use flag, an error description, a fee type
 * and nested authorization info.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdProductAuthInfo;
import com.nd.commplatform.entry.NdProductUseResult;

public class NdProductUseResultCreator implements Parcelable.Creator<NdProductUseResult> {

	@Override
	public NdProductUseResult createFromParcel(Parcel source) {
		NdProductUseResult result = new NdProductUseResult();
		// Nonzero means usable; the auth info is read last, through its class's loader.
		result.canUse = (source.readInt() != 0);
		result.errDesc = source.readString();
		result.feeType = source.readInt();
		result.productAuthInfo = (NdProductAuthInfo) source.readParcelable(NdProductAuthInfo.class.getClassLoader());
		return result;
	}

	@Override
	public NdProductUseResult[] newArray(int size) {
		return null;
	}

}
