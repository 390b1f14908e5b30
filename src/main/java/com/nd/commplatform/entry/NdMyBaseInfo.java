/*
 * Holds the current user's uin, nickname and checksum as strings and writes all three to an
 * Android Parcel.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.NdMyBaseInfoCreator;

public class NdMyBaseInfo implements Parcelable {
	
	public static final Parcelable.Creator<NdMyBaseInfo> CREATOR = new NdMyBaseInfoCreator();
	
	public String uin;
	public String nickName;
	public String checkSum;
	
	public int describeContents() {
		return 0;
	}

	public String getCheckSum() {
		return checkSum;
	}
	
	public String getUin() {
		return uin;
	}

	public String getNickName() {
		return nickName;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uin);
		dest.writeString(nickName);
		dest.writeString(checkSum);
	}

}
