/*
 * Records whether one module, given by a MODULE_ID constant, is switched on.
 */
package com.nd.commplatform.entry;

public class NdModuleSwitchInfo {

	public static final int MODULE_ID_UNKNOWN		= 0;
	public static final int MODULE_ID_LEADERBOARD	= 1;//好友排行榜
	public static final int MODULE_ID_ACHIEVEMENT	= 2;//成就模块
	
	private int moudleId;
	private boolean enable;
	
	public int getMoudleId() {
		return moudleId;
	}
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public void setMoudleId(int moudleId) {
		// Only 1 and 2 are kept; any other id, for example 5, is stored as MODULE_ID_UNKNOWN (0).
		switch (moudleId) {
		case MODULE_ID_ACHIEVEMENT:
		case MODULE_ID_LEADERBOARD:
			break;
		default:
			moudleId = MODULE_ID_UNKNOWN;
			break;
		}
		this.moudleId = moudleId;
	}
}
