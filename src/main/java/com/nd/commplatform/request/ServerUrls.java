package com.nd.commplatform.request;

/**
 * Web page addresses of the platform that debugUrl.xml may override.
 */
public class ServerUrls {
	public static String actUserCenterUrl;
	public static String actPayUrl;
	public static String actPayUrlTest;
	public static String actRechargeUrl;
	public static String actFpUrl;
	public static String actMessageUrl;
	public static String actWebRechargeUrl;
	public static String actRankUrl;
	public static String actShopUrl;
	public static String actAnalystUrl;
	public static String actVirtualPayUrl;
	public static String actCustomVirtualPayUrl;
	public static String softwarePromotionUrl;
}
