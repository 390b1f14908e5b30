/*
 * Rebuilds an NdFeeInfoConsumer from a Parcel by reading the per-user buy limit, a string array of
 * time periods and the stock count.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdFeeInfoConsumer;

public class FeeInfoConsumerCreator implements Parcelable.Creator {
    public NdFeeInfoConsumer readFeeInfoConsumer(Parcel in) {
        NdFeeInfoConsumer ret = new NdFeeInfoConsumer();
        ret.buyLimitPerUser = in.readInt();
        // The stream holds a count and then a string array block that starts with its own length,
        // and readStringArray throws if the two differ. Example: ["a","b"] is stored as 2, 2, "a",
        // "b". A negative count throws NegativeArraySizeException.
        ret.limitTimePeriod = new String[in.readInt()];
        in.readStringArray(ret.limitTimePeriod);
        ret.stockCount = in.readInt();
        return ret;
    }

    public NdFeeInfoConsumer[] newFeeInfoConsumerArray(int size) {
        return null;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return readFeeInfoConsumer(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newFeeInfoConsumerArray(size);
    }
}
