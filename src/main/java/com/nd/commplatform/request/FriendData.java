/*
 * Wraps a contact record and forwards its fields; each method reads the held record, so setInfo
 * needs a non-null record first.
 */
package com.nd.commplatform.request;

public class FriendData {

	protected ContactInfo info;
	
	public void setCheckSum(String checksum) {
		info.setCheckSum(checksum);
	}
	
	public String getUin() {
		return info.getUin();
	}
	
	public void setInfo(ContactInfo info) {
		this.info = info;
	}
	
	public String getEmotion() {
		return info.getEmotion();
	}
	
	public String getCheckSum() {
		return info.getCheckSum();
	}

	/**
	 * Uses the remark, falls back to the nickname if the remark is null or empty, and returns an
	 * empty string rather than null when both are blank.
	 */
	public String getDisplayName() {
		String displayName = info.getRemark();
		if (null == displayName || displayName.length() == 0) {
			displayName = info.getNickName();
		}
		if (null == displayName || displayName.length() == 0) {
			displayName = "";
		}
		return displayName;
	}
}
