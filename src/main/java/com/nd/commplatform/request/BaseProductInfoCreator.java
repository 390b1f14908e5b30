/*
 * Rebuilds an NdBaseProductInfo from a Parcel by reading its product id and then its pay
 * description; createFromParcel delegates to readBaseProductInfo.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdBaseProductInfo;

public class BaseProductInfoCreator implements Parcelable.Creator{
	public NdBaseProductInfo readBaseProductInfo(Parcel in) {
		NdBaseProductInfo ret = new NdBaseProductInfo();
		// Both fields are plain strings, read in the order they were written.
		ret.productId = in.readString();
		ret.payDesc = in.readString();
		return ret;
	}

	public NdBaseProductInfo[] newBaseProductInfoArray(int size) {
		return null;
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readBaseProductInfo(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newBaseProductInfoArray(size);
	}
}
