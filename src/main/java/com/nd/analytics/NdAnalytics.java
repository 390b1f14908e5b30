/*
 * Wraps one shared AnalyticsManager behind static calls, so the app never handles the manager
 * directly. initialize() must run first: it creates the manager and hands it the settings and
 * optional delegate. Every session and event method throws NullPointerException until that has
 * happened. Session length and event input are checked, trimmed and clamped here before anything
 * reaches the manager.
 */
package com.nd.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import belvivik.AnalyticsManager;
import belvivik.ChannelIdReader;

/**
 * 91平台数据分析服务接口
 */
public class NdAnalytics {

	/**
	 * getVersion() is the only reader of this string.
	 */
	private static final String version = "V1.1";

	public static final long DEFAULT_CONTINUOUS_SESSION_MILLIS = 10 * 1000;
	/**
	 * Upper and lower bounds (inclusive) that setContinuousSessionMillis clamps to, 30000 ms and
	 * 5000 ms.
	 */
	public static final long MAX_CONTINUOUS_SESSION_MILLIS = 30 * 1000;
	public static final long MIN_CONTINUOUS_SESSION_MILLIS = 5 * 1000;

	/**
	 * The only manager instance, shared by all static methods. It stays null until the first
	 * initialize, and the "hasn't been initialized" guards test exactly that.
	 */
	private static AnalyticsManager sdk;

	private NdAnalytics() {
	}

	/**
	 * The context is checked before the settings, so a call with both null reports the context.
	 * The manager receives the application context rather than the caller's, so it does not keep
	 * an Activity alive.
	 */
	private static void init(Context context, NdAnalyticsSettings settings,
			NdAnalyticsDelegate delegate) {
		Log.d("91Analytics", "Build at 2012-08-20");

		if (context == null) {
			throw new NullPointerException("91Analytics : Null context");
		}
		if (settings == null) {
			throw new NullPointerException("91Analytics : Null settings");
		}

		// 重新初始化时先关闭旧实例
		if (sdk != null) {
			sdk.shutdown();
		}

		sdk = new AnalyticsManager();
		sdk.init(context.getApplicationContext(), settings, delegate);
	}

	/**
	 * 初始化。
	 */
	public static void initialize(Context context, NdAnalyticsSettings settings) {
		// Same as the three-argument form with a null delegate, so no config result is delivered.
		init(context, settings, null);
	}

	/**
	 * 初始化，delegate 收到获取配置的结果。
	 */
	public static void initialize(Context context, NdAnalyticsSettings settings,
			NdAnalyticsDelegate delegate) {
		init(context, settings, delegate);
	}
	
	/**
	 * 资源回收。
	 */
	public static void release(){
		if (sdk != null) {
			sdk.shutdown();
		}
	}

	public static boolean isInitialized(){
		return null != sdk;
	}

	/**
	 * 获取渠道
	 */
	public static String getChannel(Context context) {
		String channel = ChannelIdReader.fetchChannel(context);
		// A missing channel comes back as "", so callers never see null from here.
		return channel == null ? "" : channel;
	}
	
	/**
	 * 设置持续会话时间，超出范围时取最近的边界值。
	 * 
	 * @param continuousSessionMillis 持续会话时间差，取值为5000ms到30000ms
	 */
	public static void setContinuousSessionMillis(long continuousSessionMillis) {
		if (null == sdk) {
			throw new NullPointerException("91Analytics : hasn't been initialized.");
		}

		// Clamps to the bounds: 2000 becomes 5000 and 45000 becomes 30000, each with a debug log.
		// 12000 or exactly 5000 passes unchanged.
		if (continuousSessionMillis < MIN_CONTINUOUS_SESSION_MILLIS) {
			Log.d("91Analytics", "Session continue millis too short.");
			continuousSessionMillis = MIN_CONTINUOUS_SESSION_MILLIS;
		} else if (continuousSessionMillis > MAX_CONTINUOUS_SESSION_MILLIS) {
			Log.d("91Analytics", "Session continue millis too long.");
			continuousSessionMillis = MAX_CONTINUOUS_SESSION_MILLIS;
		}
		sdk.setTimeout(continuousSessionMillis);
	}

	/**
	 * 启动会话
	 */
	public static void onStartSession(Context context) {
		if (null == sdk) {
			throw new NullPointerException("91Analytics : hasn't been initialized.");
		}
		if (context == null) {
			throw new NullPointerException("91Analytics : Null context");
		}
		// Session start and stop map onto the manager's onResume and onPause with the caller's
		// context.
		sdk.onResume(context);

	}

	/**
	 * 停止会话
	 */
	public static void onStopSession(Context context) {
		if (null == sdk) {
			throw new NullPointerException("91Analytics : hasn't been initialized.");
		}
		if (context == null) {
			throw new NullPointerException("91Analytics : Null context");
		}
		sdk.onPause(context);
	}

	/**
	 * 记录事件。
	 * 
	 * @param eventId 事件id，事件名称最长50个英文字符
	 */
	public static void onEvent(Context context, String eventId) {
		// Delegates with an empty value, which the three-argument form keeps as "".
		onEvent(context, eventId, "");
	}

	/**
	 * 记录事件。
	 * 
	 * @param eventId 事件id，事件名称最长50个英文字符
	 * @param eventValue 事件参数，超过50个字符时截断
	 */
	public static void onEvent(Context context, String eventId, String eventValue) {
		if (null == sdk) {
			throw new NullPointerException("91Analytics : hasn't been initialized.");
		}
		if (context == null) {
			throw new NullPointerException("91Analytics : Null context");
		}
		// null or "" is rejected before trimming, so the 50-character limit below applies to the
		// trimmed id: "  abc  " counts as 3.
		if (TextUtils.isEmpty(eventId)) {
			throw new IllegalArgumentException("91Analytics : Event Id is invalid.");
		}

		eventId = eventId.trim();
		if (eventId.length() > 50) {
			throw new IllegalArgumentException("91Analytics : Event id length is too long.");
		}

		// Unlike the id, the value is never rejected. null becomes "", and a 60-character trimmed
		// value keeps only characters 0 to 49.
		eventValue = eventValue == null ? "" : eventValue.trim();
		if (eventValue.length() > 50) {
			eventValue = eventValue.substring(0, 50);
		}

		sdk.onEvent(context, eventId, eventValue);
	}

	public static String getVersion() {
		return version;
	}
}
