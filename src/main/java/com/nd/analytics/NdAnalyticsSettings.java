/*
 * Holds app id, app key and a Wi-Fi-only reporting flag for NdAnalytics.initialize. The app id
 * starts at 0 and the flag at false, while appKey stays null until setAppKey succeeds.
 */
package com.nd.analytics;

import android.text.TextUtils;

/**
 * 应用数据分析网络设置
 */
public class NdAnalyticsSettings {
	private String appKey;
	private int appId;
	private boolean reportOnlyWifi;
	
	public NdAnalyticsSettings(){
		appId = 0;
		reportOnlyWifi = false;
	}
	
	public int getAppId(){
		return appId;
	}
	
	public String getAppKey(){
		return appKey;
	}
	
	public boolean isReportOnlyWifi() {
		return reportOnlyWifi;
	}
	
	/**
	 * 设置AppId
	 * @param appId 应用的appid
	 */
	public void setAppId(int appId){
		this.appId = appId;
	}
	
	/**
	 * 设置AppKey
	 * @param appKey 应用的key，不可为空
	 */
	public void setAppKey(String appKey){
		// null or an empty key throws and leaves any previously set key unchanged.
		if (TextUtils.isEmpty(appKey)) {
			throw new IllegalArgumentException("91Analytics : Invalid app key.");
		}
		this.appKey = appKey;
	}
	
	/**
	 * 上传时是否只是用wifi, 默认是false
	 */
	public void setReportOnlyWifi(boolean reportOnlyWifi){
		this.reportOnlyWifi = reportOnlyWifi;
	}

}
