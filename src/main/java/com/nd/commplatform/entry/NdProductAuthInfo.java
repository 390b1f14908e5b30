/*
 * Describes a product authorisation (start and end time strings, a remaining count and whether it
 * may be used on this device) and writes it to an Android Parcel.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.NdProductAuthInfoCreator;

public class NdProductAuthInfo implements Parcelable {
	
	public static final Parcelable.Creator<NdProductAuthInfo> CREATOR = new NdProductAuthInfoCreator();
	public String endTime;
	public int remainCnt;
	public String startTime;
	/**
	 * True unless set otherwise.
	 */
	public boolean mUsableOnCurrentDevice = true;
	
	public int describeContents() {
		return 0;
	}
	
	public String getEndTime() {
		return endTime;
	}

	public int getRemainCnt() {
		return remainCnt;
	}

	public String getStartTime() {
		return startTime;
	}

	public boolean isUsableOnCurrentDevice() {
		return mUsableOnCurrentDevice;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setRemainCnt(int remainCnt) {
		this.remainCnt = remainCnt;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setUsableOnCurrentDevice(boolean usableOnCurrentDevice) {
		mUsableOnCurrentDevice = usableOnCurrentDevice;
	}

	/**
	 * Written as count, start time, end time, then the usable flag as 1 or 0, which is not the
	 * order the fields are declared in; a reader must follow this written order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(remainCnt);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeInt(mUsableOnCurrentDevice ? 1 : 0);
	}
}
