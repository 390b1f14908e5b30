/*
 * Rebuilds a recharge record from a Parcel through its setters: serial, time and type as strings,
 * then the bean amount as a double.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdReChargingRecord;

public class NdReChargingRecordCreator implements Parcelable.Creator<NdReChargingRecord> {
    public NdReChargingRecord readEntry(Parcel in) {
        NdReChargingRecord result = new NdReChargingRecord();
        // The three string reads must come before the double, matching how the record wrote
        // itself; a type mismatch would misread the bytes.
        result.setSerial(in.readString());
        result.setTime(in.readString());
        result.setType(in.readString());
        result.setBeanAmount(in.readDouble());
        return result;
    }

    public NdReChargingRecord[] newEntryArray(int size) {
        return null;
    }

    @Override
    public NdReChargingRecord createFromParcel(Parcel in) {
        return readEntry(in);
    }

    @Override
    public NdReChargingRecord[] newArray(int size) {
        return newEntryArray(size);
    }
}
