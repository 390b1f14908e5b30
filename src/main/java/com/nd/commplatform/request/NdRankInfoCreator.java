/*
 * Rebuilds leaderboard info from a Parcel as four strings: board id, board name, description and
 * checksum. createFromParcel forwards to readEntry.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdRankInfo;

public class NdRankInfoCreator implements Parcelable.Creator<NdRankInfo> {
    public NdRankInfo readEntry(Parcel in) {
        NdRankInfo result = new NdRankInfo();
        // All four fields are strings, so a read in the wrong order would not fail but would put
        // values in the wrong fields.
        result.leaderBoardId = in.readString();
        result.leaderBoardName = in.readString();
        result.description = in.readString();
        result.checkSum = in.readString();
        return result;
    }

    public NdRankInfo[] newEntryArray(int size) {
        return null;
    }

    @Override
    public NdRankInfo createFromParcel(Parcel in) {
        return readEntry(in);
    }

    @Override
    public NdRankInfo[] newArray(int size) {
        return newEntryArray(size);
    }
}
