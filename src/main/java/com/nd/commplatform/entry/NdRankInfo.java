/*
 * Holds one leaderboard's id, name, description and checksum and carries them between components
 * as a Parcelable. All four are public strings with matching getters and setters. writeToParcel
 * writes them in a fixed order, and the static CREATOR rebuilds the object from that order.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.request.NdRankInfoCreator;

/**
 * 排行榜信息
 * 
 */
public class NdRankInfo implements Parcelable {
	/**
	 * 排行榜ID
	 */
	public String leaderBoardId;
	/**
	 * 排行榜名称
	 */
	public String leaderBoardName;
	/**
	 * 排行榜描述
	 */
	public String description;
	/**
	 * 校验值
	 */
	public String checkSum;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Four strings in the order id, name, description, checksum; a null field is written as a
		// null string and reads back as null.
		dest.writeString(leaderBoardId);
		dest.writeString(leaderBoardName);
		dest.writeString(description);
		dest.writeString(checkSum);
	}

	/**
	 * 得到校验值
	 * 
	 * @return
	 */
	public String getCheckSum() {
		return checkSum;
	}

	/**
	 * 设置校验值
	 * 
	 * @param checkSum
	 */
	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	/**
	 * 得到描述
	 * 
	 * @return
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 设置描述
	 * 
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 得到排行榜ID
	 * 
	 * @return
	 */
	public String getLeaderBoardId() {
		return leaderBoardId;
	}

	/**
	 * 设置排行榜ID
	 * 
	 * @param leaderBoardId
	 */
	public void setLeaderBoardId(String leaderBoardId) {
		this.leaderBoardId = leaderBoardId;
	}

	/**
	 * 得到排行榜名称
	 * 
	 * @return
	 */
	public String getLeaderBoardName() {
		return leaderBoardName;
	}

	/**
	 * 设置排行榜名称
	 * 
	 * @param leaderBoardName
	 */
	public void setLeaderBoardName(String leaderBoardName) {
		this.leaderBoardName = leaderBoardName;
	}

	/**
	 * Android reads this static field by name to unparcel; NdRankInfoCreator does the rebuilding.
	 */
	public static final Parcelable.Creator<NdRankInfo> CREATOR = new NdRankInfoCreator();
}
