/*
 * Carries a friend's profile (base user info, point string, emotion string and online status) and
 * flattens it into an Android Parcel; rebuilding from a parcel is left to the shared CREATOR.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.FriendUserInfoCreator;

public class NdFriendUserInfo implements Parcelable {
	public static final Parcelable.Creator<NdFriendUserInfo> CREATOR = new FriendUserInfoCreator();

	public NdBaseUserInfo baseUserInfo;
	public String point;
	public String emotion;
	public int onlineStatus;

	@Override
	public int describeContents() {
		return 0;
	}

	public NdBaseUserInfo getBaseUserInfo() {
		return baseUserInfo;
	}

	public String getEmotion() {
		return emotion;
	}

	public int getOnlineStatus() {
		return onlineStatus;
	}

	public String getPoint() {
		return point;
	}

	public void setBaseUserInfo(NdBaseUserInfo baseUserInfo) {
		this.baseUserInfo = baseUserInfo;
	}

	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}

	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(baseUserInfo, 0);
		dest.writeString(point);
		dest.writeString(emotion);
		dest.writeInt(onlineStatus);
	}

}
