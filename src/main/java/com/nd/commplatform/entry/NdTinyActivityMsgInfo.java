/*
 * Plain mutable holder for one message's content, id and send time. Each field has a getter and a
 * setter with no checks, and every field stays null until it is set.
 */
package com.nd.commplatform.entry;

public class NdTinyActivityMsgInfo {
	private NdMsgContent msgContent;
	private String msgId;
	private String sendTime;
	

	public NdMsgContent getMsgContent() {
		return msgContent;
	}
	public String getMsgId() {
		return msgId;
	}
	public String getSendTime() {
		return sendTime;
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
	
	
}
