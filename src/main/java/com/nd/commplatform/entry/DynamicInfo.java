/*
 * Mutable holder for one feed item. It records the user it came from (id, nickname, avatar
 * checksum), when it was sent, its message id, an integer type and the NdMsgContent body, and
 * every setter stores its value as given with no checks.
 */
package com.nd.commplatform.entry;

public class DynamicInfo {
	/**
	 * Any int is accepted, and this class defines no constants for its values.
	 */
	private int type;
	private String msgId;
	private String uin; // 动态来源用户UID
	private String nickName; // 动态来源用户昵称
	private String checksum; // 动态来源用户头像的checksum
	private String sendTime;
	private NdMsgContent msgContent;

	public String getChecksum() {
		return checksum;
	}

	/**
	 * @return 动态内容
	 */
	public NdMsgContent getMsgContent() {
		return msgContent;
	}

	public String getMsgId() {
		return msgId;
	}

	/**
	 * @return 动态来源用户昵称
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @return 动态发出的时间
	 */
	public String getSendTime() {
		return sendTime;
	}

	public int getType() {
		return type;
	}

	/**
	 * @return 动态来源用户的UID
	 */
	public String getUin() {
		return uin;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public void setMsgContent(NdMsgContent msgContent) {
		this.msgContent = msgContent;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}
}
