package com.nd.commplatform.request;

/**
 * 通过此类的静态方法通知APP KEY
 *
 */
public class AppKeyNotifier
{
	/**
	 * 通知APP KEY
	 * @param appKey -- APP KEY
	 */
	public static void notifyAppKey(int appKey)
	{
		// Delegates to WebPageContent.notifyAppKey.
		WebPageContent.notifyAppKey(appKey);
	}
	
	/**
	 * 通知以字符串表示的APP KEY，无法解析时忽略
	 * @param appKeyString -- APP KEY
	 */
	public static void notifyAppKeyString(String appKeyString)
	{
		// Text that Integer.parseInt rejects, including null, is dropped silently and nothing is
		// sent.
		try
		{
			WebPageContent.notifyAppKey(Integer.parseInt(appKeyString));
		}
		catch (Exception e) {
		}
	}
}
