/*
 * Mutable holder for one friend entry: the friend's id, the note the logged-in user gave that
 * friend, and when that note last changed, all kept as unchecked Strings.
 */
package com.nd.commplatform.entry;

/**
 * 好友的基本信息
 */
public class BaseFriendInfo {
	private String uin;
	private String comment;
	private String updateTime; // 更新好友备注的时间

	/**
	 * 好友备注，当前登陆用户为该好友设置的备注
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * 好友的UID
	 */
	public String getUin() {
		return uin;
	}

	/**
	 * 更新好友备注的时间
	 */
	public String getUpdateTime() {
		return updateTime;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
