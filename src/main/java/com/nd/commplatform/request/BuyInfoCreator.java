/*
 * Rebuilds an NdBuyInfo from a Parcel through its setters, reading serial, product id, name, two
 * prices, count and pay description in a fixed order.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdBuyInfo;

public class BuyInfoCreator implements Parcelable.Creator{
	public NdBuyInfo readBuyInfo(Parcel in) {
		NdBuyInfo ret = new NdBuyInfo();
		ret.setSerial(in.readString());
		ret.setProductId(in.readString());
		ret.setProductName(in.readString());
		// Price and original price are doubles read back to back, before the int count.
		ret.setProductPrice(in.readDouble());
		ret.setProductOrginalPrice(in.readDouble());
		ret.setCount(in.readInt());
		ret.setPayDescription(in.readString());
		return ret;
	}

	public NdBuyInfo[] newBuyInfoArray(int size) {
		return null;
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readBuyInfo(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newBuyInfoArray(size);
	}
}
