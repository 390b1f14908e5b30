package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.NdVirtualCurrencyCreator;

import java.io.Serializable;

/**
 * A virtual currency: name, ratio, unit and type, written in this order.
 */
public class NdVirtualCurrency implements Parcelable {

	public static final Parcelable.Creator<NdVirtualCurrency> CREATOR = new NdVirtualCurrencyCreator();

	public enum NdVirtualCurrencyType implements Serializable {
		BEAN91, CUSTOM
	}

	public String name;
	public int ratio;
	public String unit;
	public NdVirtualCurrencyType currencyType;

	public String getName() {
		return name;
	}

	public int getRatio() {
		return ratio;
	}

	public String getUnit() {
		return unit;
	}

	public NdVirtualCurrencyType getType() {
		return currencyType;
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(ratio);
		dest.writeString(unit);
		dest.writeSerializable(currencyType);
	}
}
