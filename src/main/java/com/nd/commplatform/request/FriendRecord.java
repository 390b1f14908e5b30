/*
 * One server friend entry holding a uin, a remark comment and an update time. The update time is
 * never null, since both setter and getter turn null into an empty string; the comment may be
 * null.
 */
package com.nd.commplatform.request;

public class FriendRecord {

	private String uin;
	private String comment;
	private String updateTime;

	public FriendRecord() {
	}

	public String getUin() {
		return uin;
	}

	public void setUin(String value) {
		uin = value;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String value) {
		comment = value;
	}

	public String getUpdateTime() {
		return updateTime != null ? updateTime : "";
	}

	public void setUpdateTime(String value) {
		updateTime = value != null ? value : "";
	}
}
