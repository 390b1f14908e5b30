/*
 * Rebuilds a virtual payment result from a Parcel: a can-buy flag, an error description, an error
 * code and an order serial, read through readEntry.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdVirtualPayResult;

public class NdVirtualPayResultCreator implements Parcelable.Creator<NdVirtualPayResult> {
	public NdVirtualPayResult readEntry(Parcel in) {
		// 恢复方法的执行顺序必须与保存方法中一致。
		NdVirtualPayResult virtualPayResult = new NdVirtualPayResult();
		// Any nonzero int means buying is allowed.
		virtualPayResult.canBuy = in.readInt() != 0;
		virtualPayResult.errDesc = in.readString();
		virtualPayResult.errorCode = in.readInt();
		virtualPayResult.orderSerial = in.readString();
		return virtualPayResult;
	}

	public NdVirtualPayResult[] newEntryArray(int size) {
		return null;
	}

	@Override
	public NdVirtualPayResult createFromParcel(Parcel in) {
		return readEntry(in);
	}

	@Override
	public NdVirtualPayResult[] newArray(int size) {
		return newEntryArray(size);
	}
}
