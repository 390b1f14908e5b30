/*
 * Rebuilds an icon entry from a Parcel for Android's Parcelable mechanism; createFromParcel
 * forwards to readEntry.
 */
package com.nd.commplatform.request;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdIcon;

public class NdIconCreator implements Parcelable.Creator<NdIcon> {

    public NdIcon readEntry(Parcel in) {
        NdIcon result = new NdIcon();

        // Fields must be read in the order they were written; the Bitmap comes back through
        // readParcelable, and any nonzero int sets cached.
        result.dimension        = in.readInt();
        result.iconId           = in.readString();
        result.checkSum         = in.readString();
        result.img              = (Bitmap)in.readParcelable(Bitmap.class.getClassLoader());
        result.cached           = (in.readInt() != 0);

        return result;
    }

    public NdIcon[] newEntryArray(int size) {
        return null;
    }

    @Override
    public NdIcon createFromParcel(Parcel in) {
        return readEntry(in);
    }

    @Override
    public NdIcon[] newArray(int size) {
        return newEntryArray(size);
    }
}
