/*
 * Rebuilds one user's leaderboard entry from a Parcel as seven strings: uin, nickname, checksum,
 * score, rank, update time and display text.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdUserRankInfo;

public class NdUserRankInfoCreator implements Parcelable.Creator<NdUserRankInfo> {
    public NdUserRankInfo readEntry(Parcel in) {
        NdUserRankInfo result = new NdUserRankInfo();
        result.uin = in.readString();
        result.nickName = in.readString();
        result.checkSum = in.readString();
        // Score and rank arrive as strings; because every read is a string, a wrong order would
        // shift values silently instead of failing.
        result.score = in.readString();
        result.userRank = in.readString();
        result.updateTime = in.readString();
        result.displayText = in.readString();
        return result;
    }

    public NdUserRankInfo[] newEntryArray(int size) {
        return null;
    }

    @Override
    public NdUserRankInfo createFromParcel(Parcel in) {
        return readEntry(in);
    }

    @Override
    public NdUserRankInfo[] newArray(int size) {
        return newEntryArray(size);
    }
}
