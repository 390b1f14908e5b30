package com.nd.commplatform.request;

import com.nd.commplatform.NdMiscCallbackListener;

/**
 * Addresses and link actions of the platform's web pages, and the screen settings the game gives:
 * the web addresses the server sends at start, the orientation (logLevel: 0 portrait, 1 landscape,
 * 2 auto) and the listener told when the platform's screens close.
 */
public class PayUrls {
	/** Links a platform web page uses to ask the client for an action. */
	public static final String SCHEME = "ndaction://";
	public static final String ACTION_PREFIX = SCHEME;
	public static final String URL_PREFIX = SCHEME;
	public static final String BASE_URL = ServiceConstants.SERVICE_BASE_URL;
	public static final String APP_CENTER_URL = "AppCenter";
	public static final String APP_LIST_URL = "AppList";
	/** The app whose screens always use the small screen level. */
	public static final int SPECIAL_APP_ID = 0;

	public static String appCenterUrl;
	public static String bbsUrl;
	public static String secretSetUrl;
	public static String secretFindUrl;
	public static int logLevel = 2;
	public static int screenLevel = -1;
	public static NdMiscCallbackListener.OnPlatformBackground platformBackgroundListener;
}
