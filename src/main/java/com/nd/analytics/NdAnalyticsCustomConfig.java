/*
 * Mutable holder for a game's custom configuration text, a long "extras" value and a
 * CONFIG_STATUS. It starts as NULL status, 0 extras and no config, and getConfig() turns a null
 * config into "".
 */
package com.nd.analytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 游戏自定义配置
 */
public class NdAnalyticsCustomConfig {
	public static enum CONFIG_STATUS {
		NULL, TIMEOUT, VALID
	}
	
	private long extras;
	private CONFIG_STATUS status;
	private String config;
	
	public NdAnalyticsCustomConfig() {
		extras = 0;
		status = CONFIG_STATUS.NULL;
		config = null;
	}
	
	public String getConfig() {
		return null == config ? "" : config;
	}

	public long getExtras() {
		return extras;
	}
	
	public String getReadableExtras(){
		// Treats extras as milliseconds since the epoch in the device's default time zone, so the
		// default 0 formats as the epoch instant. A new formatter is built on every call.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date(extras));
	}
	
	public CONFIG_STATUS getStatus() {
		return status;
	}
	
	public void setConfig(String config) {
		this.config = config;
	}
	
	public void setExtras(long extras) {
		this.extras = extras;
	}

	public void setStatus(CONFIG_STATUS status) {
		this.status = status;
	}
	
}
