/*
 * Plain mutable holder for an app's info text, URL and a date-time string. The date is kept as an
 * unparsed string, and all three fields start null.
 */
package com.nd.commplatform.entry;

public class ResPageInfo {
	private String appInfo;
	private String appUrl;
	private String dateTime;

	public String getAppInfo() {
		return appInfo;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setAppInfo(String appInfo) {
		this.appInfo = appInfo;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

}
