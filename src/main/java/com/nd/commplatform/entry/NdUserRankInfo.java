/*
 * Parcelable leaderboard entry for one user, with every value, score and rank included, kept as a
 * string. Each value is a public field with a matching getter and setter, and describeContents
 * reports no special contents.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.NdUserRankInfoCreator;

public class NdUserRankInfo implements Parcelable {
	
	public static final Creator<NdUserRankInfo> CREATOR = new NdUserRankInfoCreator();
	
	public String checkSum;			//个人校验码
	public String displayText;		//显示文本
	public String nickName;			//昵称
	public String score;			//分数
	public String uin;				//用户id
	public String updateTime;		//上次修改积分的时间
	public String userRank;			//个人排名	

	public int describeContents() {
		return 0;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public String getDisplayText() {
		return displayText;
	}

	public String getNickName() {
		return nickName;
	}

	public String getScore() {
		return score;
	}

	public String getUin() {
		return uin;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getUserRank() {
		return userRank;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserRank(String userRank) {
		this.userRank = userRank;
	}

	/**
	 * Writes seven strings in the order uin, nickName, checkSum, score, userRank, updateTime,
	 * displayText. This differs from the order the fields are declared in, and any reader of the
	 * parcel must take the strings in this exact order. A new field has to be added at a matching
	 * position when reading.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uin);
		out.writeString(nickName);
		out.writeString(checkSum);
		out.writeString(score);
		out.writeString(userRank);				
		out.writeString(updateTime);
		out.writeString(displayText);
	}
}
