/*
 * Rebuilds basic user info (uin, nickname, checksum) from a Parcel, with createFromParcel
 * forwarding to readEntry.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdMyBaseInfo;

public class NdMyBaseInfoCreator implements Parcelable.Creator<NdMyBaseInfo> {
    public NdMyBaseInfo readEntry(Parcel in) {
        NdMyBaseInfo result = new NdMyBaseInfo();
        // The three strings must be read in their written order; any other order would swap field
        // values without an error.
        result.uin          = in.readString();
        result.nickName     = in.readString();
        result.checkSum     = in.readString();
        return result;
    }

    public NdMyBaseInfo[] newEntryArray(int size) {
        return null;
    }

    @Override
    public NdMyBaseInfo createFromParcel(Parcel in) {
        return readEntry(in);
    }

    @Override
    public NdMyBaseInfo[] newArray(int size) {
        return newEntryArray(size);
    }
}
