/*
 * Rebuilds an NdFeeInfo from a Parcel by reading a serialized currency type, a flag, two nested
 * Parcelables and an int fee type.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdFeeInfo;
import com.nd.commplatform.entry.NdFeeInfoConsumer;
import com.nd.commplatform.entry.NdFeeInfoSubscribe;
import com.nd.commplatform.entry.NdVirtualCurrency;

public class FeeInfoCreator implements Parcelable.Creator {
    public NdFeeInfo readFeeInfo(Parcel in) {
        NdFeeInfo ret = new NdFeeInfo();
        // The currency type is read as a Serializable and cast, so any other type in that slot
        // fails with ClassCastException.
        ret.virtualCurrencyType = (NdVirtualCurrency.NdVirtualCurrencyType) in.readSerializable();
        ret.limited = in.readInt() != 0;
        // The consumer and subscribe parts are nested Parcelables, each loaded with its own
        // class's loader; a nested object written as null reads back as null.
        ret.feeInfoConsumer = in.readParcelable(NdFeeInfoConsumer.class.getClassLoader());
        ret.feeInfoSubscribe = in.readParcelable(NdFeeInfoSubscribe.class.getClassLoader());
        ret.feeType = in.readInt();
        return ret;
    }

    public NdFeeInfo[] newFeeInfoArray(int size) {
        return null;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return readFeeInfo(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newFeeInfoArray(size);
    }
}
