/*
 * Rebuilds a full user profile from a Parcel: an int mask, then identity, birth date, sex, real
 * name, location, checksum, point and emotion fields. createFromParcel forwards to readEntry.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdUserInfo;

public class NdUserInfoCreator implements Parcelable.Creator<NdUserInfo> {

    public NdUserInfo readEntry(Parcel in) {
        NdUserInfo result = new NdUserInfo();
        result.mask = in.readInt();
        result.uin = in.readString();
        result.nickName = in.readString();
        // Year, month and day are read as separate strings, not numbers.
        result.bornYear = in.readString();
        result.bornMonth = in.readString();
        result.bornDay = in.readString();
        // Sex is a serialized object placed between string fields, so it must have been written
        // with writeSerializable at this same position.
        result.sex = (NdSex)in.readSerializable();
        result.trueName = in.readString();
        result.province = in.readString();
        result.city = in.readString();
        result.checkSum = in.readString();
        result.point = in.readString();
        result.emotion = in.readString();
        return result;
    }

    public NdUserInfo[] newEntryArray(int size) {
        return null;
    }

    @Override
    public NdUserInfo createFromParcel(Parcel in) {
        return readEntry(in);
    }

    @Override
    public NdUserInfo[] newArray(int size) {
        return newEntryArray(size);
    }
}
