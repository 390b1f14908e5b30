package com.nd.analytics;

/**
 * 获取配置结果回调。
 */
public abstract class NdAnalyticsDelegate {
	/**
	 * Result code handed to onConfirmUserConfig together with the config.
	 */
	public static enum RESULT_CODE{RESULT_FAIL, RESULT_SUCCESS};
	
	/**
	 * 获取配置结果回调。
	 * 
	 * @param code 返回码
	 * @param cfg 配置内容
	 */
	public abstract void onConfirmUserConfig(RESULT_CODE code, NdAnalyticsCustomConfig cfg);
}
