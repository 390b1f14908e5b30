/*
 * Rebuilds virtual currency info from a Parcel: name, an int ratio, unit and a currency type enum.
 * createFromParcel forwards to readEntry.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdVirtualCurrency;

public class NdVirtualCurrencyCreator implements Parcelable.Creator<NdVirtualCurrency> {
	
	public NdVirtualCurrency readEntry(Parcel in) {
		NdVirtualCurrency vc = new NdVirtualCurrency();
		vc.name = in.readString();
		vc.ratio = in.readInt();
		vc.unit = in.readString();
		// The currency type is restored through Java serialization and cast back to the nested
		// enum type.
		vc.currencyType = (NdVirtualCurrency.NdVirtualCurrencyType) in.readSerializable();
		return vc;
	}
	
	public NdVirtualCurrency[] newEntryArray(int size) {
		return null;
	}

	@Override
	public NdVirtualCurrency createFromParcel(Parcel source) {
		return readEntry(source);
	}

	@Override
	public NdVirtualCurrency[] newArray(int size) {
		return newEntryArray(size);
	}
}
