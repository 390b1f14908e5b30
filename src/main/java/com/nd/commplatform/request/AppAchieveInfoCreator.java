/*
 * Rebuilds an NdAppAchieveInfo from a Parcel: createFromParcel hands the parcel to
 * readAppAchieveInfo, which reads nine fields in a fixed order that must match the writer.
 */
package com.nd.commplatform.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.entry.NdAppAchieveInfo;

public class AppAchieveInfoCreator implements Parcelable.Creator{
	public NdAppAchieveInfo readAppAchieveInfo(Parcel in) {
		NdAppAchieveInfo ret = new NdAppAchieveInfo();
		ret.achievementId = in.readString();
		ret.achievementName = in.readString();
		ret.description = in.readString();
		// The unlock flag travels as an int: any nonzero value becomes true, and 0 becomes false.
		ret.isUnlock = in.readInt() != 0;
		ret.displayText = in.readString();
		ret.UpdateTime = in.readString();
		ret.checkSum = in.readString();
		// Current and completion values are read as strings here, not as numbers.
		ret.currentValue = in.readString();
		ret.completValue = in.readString();
		return ret;
	}

	public NdAppAchieveInfo[] newAppAchieveInfoArray(int size) {
		return null;
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readAppAchieveInfo(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newAppAchieveInfoArray(size);
	}
}
