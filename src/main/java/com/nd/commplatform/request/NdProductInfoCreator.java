/*
 * Rebuilds product info from a Parcel: id and description are set through setters, the other
 * fields directly, and a nested fee info object is read last. createFromParcel forwards to
 * readEntry.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdFeeInfo;
import com.nd.commplatform.entry.NdProductInfo;

public class NdProductInfoCreator implements Parcelable.Creator<NdProductInfo> {
    public NdProductInfo readEntry(Parcel in) {
        NdProductInfo result = new NdProductInfo();
        result.setProductId(in.readString());
        result.setDesc(in.readString());
        result.productName = in.readString();
        result.cateId = in.readString();
        // Both prices are doubles and sit between the category id and the checksum; the read order
        // must match the write order for every field.
        result.orignPrice = in.readDouble();
        result.salePrice = in.readDouble();
        result.checkSum = in.readString();
        result.unit = in.readString();
        // The fee info is a nested Parcelable found through its own class loader; if null was
        // written, it reads back as null.
        result.feeInfo = (NdFeeInfo)in.readParcelable(NdFeeInfo.class.getClassLoader());
        return result;
    }

    public NdProductInfo[] newEntryArray(int size) {
        return null;
    }

    @Override
    public NdProductInfo createFromParcel(Parcel in) {
        return readEntry(in);
    }

    @Override
    public NdProductInfo[] newArray(int size) {
        return newEntryArray(size);
    }
}
