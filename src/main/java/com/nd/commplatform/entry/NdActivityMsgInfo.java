/*
 * Pairs an integer message type with an NdUserMsgInfo payload; the pages in
 * NdAllFriendActivityMsgList hold these entries.
 */
package com.nd.commplatform.entry;

public class NdActivityMsgInfo {
	private int type;
	private NdUserMsgInfo userMsg;

	public int getType() {
		return type;
	}

	public NdUserMsgInfo getUserMsg() {
		return userMsg;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserMsg(NdUserMsgInfo userMsg) {
		this.userMsg = userMsg;
	}
	
}
