/*
 * Plain mutable holder for one message's content, id, send time and uin. Each field has a getter
 * and setter that store and return the value as given, and unset fields stay null.
 */
package com.nd.commplatform.entry;

public class NdTinyMsgInfo {

	private NdMsgContent msgContent;
	private String msgId;
	private String sendTime;
	private String uin;

	public NdMsgContent getMsgContent() {
		return msgContent;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getUin() {
		return uin;
	}

	public void setMsgContent(NdMsgContent msgContent) {
		this.msgContent = msgContent;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

}
