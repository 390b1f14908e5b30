/*
 * Rebuilds a pay record from a Parcel through its setters: serial, app name, product name and time
 * as strings, then a count and an amount.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdPayRecord;

public class NdPayRecordCreator implements Parcelable.Creator<NdPayRecord> {
    public NdPayRecord readEntry(Parcel in) {
        NdPayRecord result = new NdPayRecord();
        result.setSerial(in.readString());
        result.setAppName(in.readString());  // 游戏名
        result.setProductName(in.readString());
        result.setTime(in.readString());
        // The int and the double must follow the four strings exactly as written, because a Parcel
        // stores no field names or types to check against.
        result.setCount(in.readInt());
        result.setPay91Bean(in.readDouble());
        return result;
    }

    public NdPayRecord[] newEntryArray(int size) {
        return null;
    }

    @Override
    public NdPayRecord createFromParcel(Parcel in) {
        return readEntry(in);
    }

    @Override
    public NdPayRecord[] newArray(int size) {
        return newEntryArray(size);
    }
}
