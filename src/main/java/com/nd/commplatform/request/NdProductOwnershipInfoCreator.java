/*
 * Rebuilds product ownership info from a Parcel: product id, a can-use flag, fee type, error code
 * and description, then nested authorization info.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdProductAuthInfo;
import com.nd.commplatform.entry.NdProductOwnershipInfo;

public class NdProductOwnershipInfoCreator implements Parcelable.Creator<NdProductOwnershipInfo> {

	@Override
	public NdProductOwnershipInfo createFromParcel(Parcel source) {
		NdProductOwnershipInfo result = new NdProductOwnershipInfo();
		result.mProductId = source.readString();
		// A nonzero int means the product can be used.
		result.mCanUse = source.readInt() != 0;
		result.mFeeType = source.readInt();
		result.mErrorCode = source.readInt();
		result.mErrorDesc = source.readString();

		// The nested auth info is restored by its own creator, found through its class loader.
		result.mAuthInfo = (NdProductAuthInfo) source.readParcelable(NdProductAuthInfo.class.getClassLoader());
		return result;
	}

	@Override
	public NdProductOwnershipInfo[] newArray(int size) {
		return null;
	}
}
