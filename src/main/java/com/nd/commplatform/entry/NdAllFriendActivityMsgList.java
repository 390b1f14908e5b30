/*
 * Result of fetching friends' activity messages: one NdPageList of NdActivityMsgInfo plus counts
 * of new messages and new system messages, which stay 0 unless set.
 */
package com.nd.commplatform.entry;

public class NdAllFriendActivityMsgList {
	private NdPageList<NdActivityMsgInfo> pageList;
	private int newMsgCount = 0;
	private int newSysMsgCount = 0;
	public int getNewMsgCount() {
		return newMsgCount;
	}
	public int getNewSysMsgCount() {
		return newSysMsgCount;
	}
	public NdPageList<NdActivityMsgInfo> getPageList() {
		return pageList;
	}
	public void setNewMsgCount(int newMsgCount) {
		this.newMsgCount = newMsgCount;
	}
	public void setNewSysMsgCount(int newSysMsgCount) {
		this.newSysMsgCount = newSysMsgCount;
	}
	public void setPageList(NdPageList<NdActivityMsgInfo> pageList) {
		this.pageList = pageList;
	}
	
	
}
