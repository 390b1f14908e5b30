/*
 * Mutable holder for one message tied to a user: its content, id and send time, a base user info
 * object, a status flag and a newCount value. status starts false and newCount starts at 0, while
 * the other fields stay null until their setters run.
 */
package com.nd.commplatform.entry;

public class NdUserMsgInfo {
	private NdMsgContent msgContent;
	private String msgId;
	private String sendTime;
	private NdBaseUserInfo userInfo;
	private boolean status = false;	
	private int newCount = 0;

	public NdMsgContent getMsgContent() {
		return msgContent;
	}

	public String getMsgId() {
		return msgId;
	}

	public int getNewCount() {
		return newCount;
	}

	public String getSendTime() {
		return sendTime;
	}

	public NdBaseUserInfo getUserInfo() {
		return userInfo;
	}

	public boolean isStatus() {
		return status;
	}

	public void setMsgContent(NdMsgContent msgContent) {
		this.msgContent = msgContent;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setUserInfo(NdBaseUserInfo userInfo) {
		this.userInfo = userInfo;
	}

}
