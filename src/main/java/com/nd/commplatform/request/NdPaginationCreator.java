/*
 * Rebuilds a pagination entry (page index and page size) from a Parcel; createFromParcel forwards
 * to readEntry.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdPagination;

public class NdPaginationCreator implements Parcelable.Creator<NdPagination> {
    public NdPagination readEntry(Parcel in) {
        NdPagination result = new NdPagination();
        // Both ints must be read in their written order; swapping these lines would swap index and
        // size with no error.
        result.pageIndex    = in.readInt();
        result.pageSize     = in.readInt();
        return result;
    }

    public NdPagination[] newEntryArray(int size) {
        return null;
    }

    @Override
    public NdPagination createFromParcel(Parcel in) {
        return readEntry(in);
    }

    @Override
    public NdPagination[] newArray(int size) {
        return newEntryArray(size);
    }
}
