package com.nd.commplatform.entry;

/**
 * 系统消息信息
 */
public class NdSysMsgInfo {
	/**
	 * 系统应用ID
	 */
	public static final String SYS_APP_ID = "110000";

	/**
	 * The meaning of status is not set here; it is stored exactly as setStatus receives it.
	 */
	private boolean status;
	private NdBaseAppInfo appInfo;
	private NdMsgContent msgContent;
	private String msgId;
	private String sendTime;

	/**
	 * 得到应用信息
	 * 
	 * @return
	 */
	public NdBaseAppInfo getAppInfo() {
		return appInfo;
	}

	/**
	 * 得到信息内容
	 * 
	 * @return
	 */
	public NdMsgContent getMsgContent() {
		return msgContent;
	}

	/**
	 * 得到消息ID
	 * 
	 * @return
	 */
	public String getMsgId() {
		return msgId;
	}

	/**
	 * 得到发送时间
	 * 
	 * @return
	 */
	public String getSendTime() {
		return sendTime;
	}

	/**
	 * 得到状态
	 * 
	 * @return
	 */
	public boolean isStatus() {
		return status;
	}

	/**
	 * 设置APP信息
	 * 
	 * @param appInfo
	 */
	public void setAppInfo(NdBaseAppInfo appInfo) {
		this.appInfo = appInfo;
	}

	/**
	 * 设置消息内容
	 * 
	 * @param msgContent
	 */
	public void setMsgContent(NdMsgContent msgContent) {
		this.msgContent = msgContent;
	}

	/**
	 * 设置消息ID
	 * 
	 * @param msgId
	 */
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/**
	 * 设置发送时间
	 * 
	 * @param sendTime
	 */
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * 设置状态
	 * 
	 * @param status
	 */
	public void setStatus(boolean status) {
		this.status = status;
	}
}
