/*
 * Holds one system message in detail: its id plus a title and a body, both as NdMsgContent, with
 * no checks in the setters.
 */
package com.nd.commplatform.entry;

public class NdDetailSysMsgInfo {
	private String msgId;
	private NdMsgContent msgTitle;
	private NdMsgContent msgContent;
	public NdMsgContent getMsgContent() {
		return msgContent;
	}
	public String getMsgId() {
		return msgId;
	}
	public NdMsgContent getMsgTitle() {
		return msgTitle;
	}
	public void setMsgContent(NdMsgContent msgContent) {
		this.msgContent = msgContent;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public void setMsgTitle(NdMsgContent msgTitle) {
		this.msgTitle = msgTitle;
	}
	
	
	
}
