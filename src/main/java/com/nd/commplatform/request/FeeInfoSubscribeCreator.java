/*
 * Rebuilds an NdFeeInfoSubscribe from a Parcel by reading two ints, the authorization count per
 * goods and the time length; createFromParcel delegates to readFeeInfoSubscribe.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdFeeInfoSubscribe;

public class FeeInfoSubscribeCreator implements Parcelable.Creator {
    public NdFeeInfoSubscribe readFeeInfoSubscribe(Parcel in) {
        NdFeeInfoSubscribe ret = new NdFeeInfoSubscribe();
        // Both values are plain ints, so swapping the reads would still succeed but would exchange
        // the fields.
        ret.authCntPerGoods = in.readInt();
        ret.timeLong = in.readInt();
        return ret;
    }

    public NdFeeInfoSubscribe[] newFeeInfoSubscribeArray(int size) {
        return null;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return readFeeInfoSubscribe(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newFeeInfoSubscribeArray(size);
    }
}
