package com.nd.commplatform.entry;

/**
 * A newer version of the game: updateType 1 is forced, 2 optional. softSize stays negative when
 * the server sends no size.
 */
public class NdNewAppVersionInfo {
	private String newVersion;
	private String newVersionUrl;
	private int updateType;
	private String appName;
	private String updateLog;
	private String notify;
	private int softSize = -1;

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getNewVersionUrl() {
		return newVersionUrl;
	}

	public void setNewVersionUrl(String newVersionUrl) {
		this.newVersionUrl = newVersionUrl;
	}

	public int getUpdateType() {
		return updateType;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public String getNotify() {
		return notify;
	}

	public void setNotify(String notify) {
		this.notify = notify;
	}

	public int getSoftSize() {
		return softSize;
	}

	public void setSoftSize(int softSize) {
		this.softSize = softSize;
	}
}
