/*
 * Rebuilds an NdAchieveUnlockInfo from a Parcel for Parcelable.Creator callers: createFromParcel
 * hands the parcel to readAchieveUnlockInfo, and newArray goes to newAchieveUnlockInfoArray.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdAchieveUnlockInfo;

public class AchieveUnlockInfoCreator implements Parcelable.Creator{
	public NdAchieveUnlockInfo readAchieveUnlockInfo(Parcel in) {
		NdAchieveUnlockInfo ret = new NdAchieveUnlockInfo();
		// Reads are positional (string, long, string) and must follow the order in which the
		// fields were written.
		ret.achievementId = in.readString();
		ret.currentValue = in.readLong();
		ret.displayText = in.readString();
		return ret;
	}

	public NdAchieveUnlockInfo[] newAchieveUnlockInfoArray(int size) {
		return null;
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readAchieveUnlockInfo(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newAchieveUnlockInfoArray(size);
	}
}
