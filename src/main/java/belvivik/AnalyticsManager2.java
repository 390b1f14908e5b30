/*
 * Records analytics events, error logs and app-usage sessions in AnalyticsStore, and uploads them
 * through request objects run by AnalyticsHttpClient. Public calls such as logEvent, reportIfDue
 * and startSession mostly post messages to WorkHandler, so storage and upload steps run one at a
 * time on a background HandlerThread. The request callbacks (onReportResult, onUploadResult,
 * onRecordsSent, onLogsSent) also post back to that thread. ensureInitialized loads reportConfig
 * and eventTypes lazily from AnalyticsPrefs, and a successful config response replaces them.
 * reportState, a CountLimiter or an ElapsedTimer chosen by the policy, decides when stored events
 * are uploaded. While an upload is in flight it is stopped, and new events wait in pendingEvents
 * until the upload finishes.
 */
package belvivik;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.nd.analytics.NdAnalyticsCustomConfig;
import com.nd.analytics.NdAnalyticsDelegate;
import com.nd.analytics.NdAnalyticsSettings;

import belvivik.EventTypes.EventType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 统计处理器
 *
 */
public class AnalyticsManager2 {

	/** 统计接口地址. */
	public static final String FUNC_API_URL = "http://stats.example/api.ashx";
	
	/** 统计接口地址1. */
	public static final String FUNC_API_URL_ALT = "http://stats.example/api.ashx";
	
	/** 统计接口地址2. */
	public static final String FUNC_API_URL_BACKUP = "http://stats.example/api.ashx";
	
	/** 应用使用统计接口地址. */
	public static final String APP_USE_API_URL = "http://usage.example/api.ashx";

	/** 统计服务器地址，四个统计请求都发往此处下的 api.ashx；可改指其他服务器. */
	public static String API_BASE_URL = "http://stats.example/";
	
	

	/**
	 * 回调.
	 */
	public interface AnalyticsCallback {
		
		/**
		 * Called with the result of a config request.
		 *
		 * @param code the code
		 */
		public void onResult(NdAnalyticsDelegate.RESULT_CODE code);
		
		/**
		 * Called with the loaded custom config.
		 *
		 * @param cfg the cfg
		 */
		public void onConfigLoaded(NdAnalyticsCustomConfig cfg);
	}

	private static final String TAG = AnalyticsManager2.class.getSimpleName();
	/**
	 * Used both as the retry delay after a failed config request and to convert intervalMinutes
	 * into milliseconds.
	 */
	private static final long ONE_MINUTE_MILLIS = 60 * 1000;
	/**
	 * consecutiveFailures is incremented before this check. The first failure gives 1 < 2 and
	 * schedules a retry, while the second gives 2 >= 2 and reports the failure. So a config
	 * request is retried once.
	 */
	private static final int MAX_RETRY = 2;

	private AnalyticsStore eventStorage;
	private AnalyticsPrefs configStorage;
	/**
	 * Every method that touches storage or the network first checks get() for null and silently
	 * does nothing once the Context has been collected.
	 */
	private WeakReference<Context> contextRef;

	private NdAnalyticsSettings settings;
	private HandlerThread workThread = null;// 工作线程
	private WorkHandler handler = null;// 上报处理

	private AnalyticsHttpClient taskExecutor;
	/**
	 * Stays null until scheduleReport runs. saveEvent, flushPendingEvents, persistPendingEvents,
	 * uploadEvents and logEvent call it without a null check, so ensureInitialized must have run
	 * first.
	 */
	private Throttle reportState;// 报告状态管理
	private EventTypes eventTypes;
	private AnalyticsConfig reportConfig;
	/**
	 * Checked only by onRecordsSent and onLogsSent, which ignore results once stop has been
	 * called.
	 */
	private boolean stopped = false;// 是否停止
	private boolean debugEnabled = false;
	/**
	 * Synchronized because logEvent adds to it on the caller's thread while the worker thread and
	 * stop drain it.
	 */
	private List<EventRecord> pendingEvents = Collections
			.synchronizedList(new ArrayList<EventRecord>());
	/**
	 * Counts config request failures since the last success. onReportResult resets it to 0 on
	 * success.
	 */
	private int consecutiveFailures = 0;
	private AnalyticsCallback callback;

	/**
	 * Instantiates a new analytics manager2.
	 *
	 * @param context the context
	 * @param ts the ts
	 * @param ac the ac
	 */
	public AnalyticsManager2(Context context, NdAnalyticsSettings ts,
			AnalyticsCallback ac) {
		eventStorage = new AnalyticsStore(context, debugEnabled);
		configStorage = new AnalyticsPrefs(debugEnabled);
		contextRef = new WeakReference<Context>(context);
		settings = ts;
		taskExecutor = new AnalyticsHttpClient(context);
		// The thread must be started before getLooper is called, because HandlerThread has no
		// Looper until it runs.
		workThread = new HandlerThread("91Analytics[thread]", Process.THREAD_PRIORITY_BACKGROUND);
		workThread.start();
		handler = new WorkHandler(workThread.getLooper());
		callback = ac;
	}

	/**
	 * Notify result.
	 *
	 * @param code the code
	 */
	void notifyResult(NdAnalyticsDelegate.RESULT_CODE code) {
		if (callback != null) {
			callback.onResult(code);
		}
	}

	/**
	 * Persists the event types first and then swaps them in memory. If the Context is gone,
	 * neither step happens.
	 */
	private void saveEventTypes(EventTypes value) {
		Context ctx = contextRef.get();
		if (ctx != null) {
			configStorage.saveStatConfig(ctx, value);
			eventTypes = value;
		}
	}

	/**
	 * Persists the new config and then prunes storage: stored errors for the current version are
	 * deleted when reporting is off, and all sessions are deleted when custom config is off. With
	 * reportImmediately set, scheduleReport(true) also rebuilds the throttle and re-arms the
	 * timer.
	 */
	private void applyConfig(AnalyticsConfig value) {
		Context ctx = contextRef.get();
		if (ctx != null) {
			configStorage.saveOnlineConfig(ctx, value);
			if (!value.isReportEnabled()) {
				eventStorage.deleteErrorsForCurrentVersion(ctx);
			}
			if (!value.isCustomConfigEnabled()) {
				eventStorage.deleteAllSessions(ctx);
			}
			if (!value.isReportImmediately()) {
				reportConfig = value;
			} else {
				reportConfig = value;
				scheduleReport(true);
			}
		}
	}

	/**
	 * Runs on the worker thread for MSG_HANDLE_RESPONSE and applies both parts of a successful
	 * config response.
	 */
	private void applyResponse(ConfigJson resp) {
		saveEventTypes(resp.getFunctionStats());
		applyConfig(resp.getConfig());
	}

	/**
	 * Runs on the worker thread for MSG_LOG_EVENT. Events whose type is missing or UNKNOWN are
	 * dropped with a log line. Otherwise the stored count feeds the throttle, and reaching its
	 * limit starts an upload at once.
	 */
	private void saveEvent(String eventId, String label, long millis, int netmode) {
		EventType et = eventTypes.getStatType(eventId);
		if (et == null || et == EventType.UNKNOWN) {
			Log.d("91Analytics", "Event Id:" + eventId+ " unknown stat type");
			return;
		}
		Context ctx = contextRef.get();
		if (ctx != null) {// 事件记录
			int count = eventStorage.insertEvent(ctx, eventId, label, et,
					millis, netmode);
			reportState.accumulate(count);
			if (reportState.isLimitReached())// 调用上报
				uploadEvents();
		}
	}
	/**
	 * Under TOTAL, intervalMinutes serves as the event-count limit, and the count starts from the
	 * events already stored. An upload is queued 10 s later if that limit is already met. Under
	 * INTERVAL, an ElapsedTimer starts at the last post time. Removing any queued
	 * MSG_REPORT_TIMEOUT first keeps only one timeout pending.
	 */
	private void scheduleReport(boolean shouldUpload) {
		if (reportConfig.getPolicy() == AnalyticsConfig.SendType.TOTAL) {
			CountLimiter ct = new CountLimiter();
			ct.setLimit(reportConfig.getIntervalMinutes());
			ct.setCount(eventStorage.getEventCount());
			reportState = ct;
			if (reportState.isLimitReached()) {
				if (handler != null) {
					handler.removeMessages(WorkHandler.MSG_REPORT_TIMEOUT);
					handler.sendEmptyMessageDelayed(WorkHandler.MSG_REPORT_TIMEOUT, 10000);
				}
			}
		} else {
			Context ctx = contextRef.get();
			if (ctx != null) {
				ElapsedTimer et = new ElapsedTimer(configStorage.getLastPostTime(ctx));
				// intervalMinutes is widened to long here. For example, 1440 minutes becomes
				// 86,400,000 ms.
				long interval = reportConfig.getIntervalMinutes() * ONE_MINUTE_MILLIS;
				et.setTimeout(interval);
				reportState = et;
				long left = et.getStartTime() + interval - System.currentTimeMillis();
				if (left < 30000) {
					if (shouldUpload) {
					}
				}
				if (handler != null) {
					handler.removeMessages(WorkHandler.MSG_REPORT_TIMEOUT);
					// The timeout is queued for the full interval from now.
					handler.sendEmptyMessageDelayed(WorkHandler.MSG_REPORT_TIMEOUT, interval);
				}
			}
		}
	}

	private boolean isConnected(ConnectivityManager manager) {
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Requires the Wi-Fi network to be both available and connected.
	 */
	private boolean isWifiConnected(ConnectivityManager manager) {
		NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null && networkInfo.isAvailable()&& networkInfo.isConnected())
			return true;
		return false;
	}

	/**
	 * When no config is loaded yet, or when reportImmediately is set, an event is allowed only if
	 * its id is registered in eventTypes. In every other case the event is rejected.
	 */
	private boolean isEventAllowed(String eventId) {
		if (reportConfig == null || reportConfig.isReportImmediately()) {
			return eventTypes.isRegistered(eventId);
		} else {
			return false;
		}
	}

	/**
	 * Turns UNKNOWN into null so callers test a single case. Also returns null while eventTypes is
	 * not loaded.
	 */
	private EventType getStatType(String eventId) {
		EventType et = null;
		if (eventTypes != null) {
			et = eventTypes.getStatType(eventId);
			if (et == EventType.UNKNOWN) {
				et = null;
			}
		}
		return et;
	}

	/**
	 * Sends a ConfigRequest. Its outcome comes back through onReportResult.
	 */
	private void uploadDeviceInfo() {
		Context ctx = contextRef.get();
		if (ctx != null) {
			ConfigRequest request = new ConfigRequest(ctx, this);
			taskExecutor.execute(request);
		}
	}

	private boolean hasExceededRetries() {
		return consecutiveFailures >= MAX_RETRY;
	}

	/**
	 * Loads each piece only once. Loading the config notifies the callback with its custom config
	 * and calls scheduleReport(false), which creates reportState. Called on the caller's thread
	 * from logEvent and reportIfDue.
	 */
	private void ensureInitialized() {
		Context ctx = contextRef.get();
		if (ctx != null) {
			if (reportConfig == null) {
				reportConfig = configStorage.getOnlineConfig(ctx, true);
				if (callback != null) {
					callback.onConfigLoaded(reportConfig.getCustomConfig());
				}
				scheduleReport(false);
			}
			if (eventTypes == null) {
				eventTypes = configStorage.getStatConfig(ctx, true);
			}
		}
	}

	private void removeDisallowedEvents() {
		for (int x = pendingEvents.size() - 1; x >= 0; x--) {
			EventRecord rec = pendingEvents.get(x);
			if (!eventTypes.isRegistered(rec.eventId)) {
				pendingEvents.remove(x);
			}
		}
	}

	/**
	 * Uploads stored error records only when a config is loaded, reporting is enabled and the
	 * network is usable. The result comes back through onRecordsSent.
	 */
	private void uploadPendingRecords() {
		if (reportConfig == null || !reportConfig.isReportEnabled()) {
			return;
		}
		if (!isNetworkAvailable()) {
			return;
		}
		Context ctx = contextRef.get();
		if (ctx != null) {
			List<ErrorRecord> records = eventStorage.getErrors(ctx);
			if (records.size() > 0) {
				EventUploadRequest request = new EventUploadRequest(ctx, records, this);
				taskExecutor.execute(request);
			}
		}
	}

	/**
	 * Returns false when the Context is gone or there is no connected network. When the settings
	 * ask for Wi-Fi only, it also returns false unless Wi-Fi is connected.
	 */
	private boolean isNetworkAvailable() {
		Context ctx = contextRef.get();
		if (ctx == null)
			return false;
		ConnectivityManager connManager = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
		if (!isConnected(connManager))
			return false;
		if (settings.isReportOnlyWifi() && !isWifiConnected(connManager))
			return false;
		return true;
	}

	@SuppressWarnings("deprecation")
	private void uploadSessionInfo() {
		if (reportConfig == null) {
			return;
		}
		Context ctx = contextRef.get();
		if (ctx != null) {
			boolean netAvailable = isNetworkAvailable();
			List<StoredSession> sessions = null;
			if (reportConfig.isCustomConfigEnabled() && netAvailable) {
				sessions = eventStorage.getSessions(ctx);
			}
			String channelId = ChannelIdReader.getChannel();
			AppUsageRequest request = new AppUsageRequest(ctx, channelId, sessions, this);
			taskExecutor.execute(request);
		}
	}

	@SuppressWarnings("deprecation")
	private int getNetworkType() {
		Context ctx = contextRef.get();
		if (ctx == null)
			return 0;
		int netType = 0;
		NetworkInfo active = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (active != null) {
			int type = active.getType();
			if (type == ConnectivityManager.TYPE_WIFI)
				netType = 10;
			else if (type == ConnectivityManager.TYPE_MOBILE)
				netType = 30;
		}
		return netType;
	}
	/**
	 * Runs after an upload finishes. It writes buffered events into storage, then uploads again if
	 * that pushed the throttle to its limit.
	 */
	private void flushPendingEvents() {
		if (pendingEvents.size() > 0) {
			persistPendingEvents();
			if (reportState.isLimitReached())
				uploadEvents();
		}
	}

	/**
	 * Copies and clears the buffer, then inserts each event whose type is known. Unknown-type
	 * events are dropped. If the Context is gone, the buffer is kept. On an exception it logs the
	 * error and still adds the events inserted so far to the throttle.
	 */
	private void persistPendingEvents() {
		int count = 0;
		int expected = pendingEvents.size();
		if (expected > 0) {
			try {
				Context ctx = contextRef.get();
				if (ctx == null)
					return;
				Object[] events = pendingEvents.toArray();
				if (events == null || events.length <= 0)
					return;
				pendingEvents.clear();
				EventRecord rec;
				EventType et;
				for (Object item : events) {
					rec = (EventRecord) item;
					et = eventTypes.getStatType(rec.eventId);
					if (et == null || et == EventType.UNKNOWN)
						continue;
					count += eventStorage.insertEvent(ctx, rec.eventId,
							rec.label, et, rec.millis, rec.networkType);
				}
			} catch (Exception e) {
				AnalyticsManager.logVerbose(TAG, e.toString());
			}
			reportState.accumulate(count);
		}
	}

	@SuppressWarnings("deprecation")
	private void uploadEvents() {
		boolean el = (reportState instanceof ElapsedTimer);
		if (handler != null)// 清空上报事件
			handler.removeMessages(WorkHandler.MSG_REPORT_TIMEOUT);
		if (!isNetworkAvailable()) {
			persistPendingEvents();
			if (el) {
				ElapsedTimer et = (ElapsedTimer) reportState;
				if (handler != null)
					handler.sendEmptyMessageDelayed(
							WorkHandler.MSG_REPORT_TIMEOUT, et.getTimeout());
			}
			return;
		}
		Context ctx = contextRef.get();
		if (ctx != null) {
			List<StoredEvent> list = eventStorage.getEvents(ctx);
			int count = list.size();
			StoredEvent se;
			if (count > 0) {
				EventType et;
				// Walks backwards so removing an entry by index does not skip the next one.
				// Removal affects only this list, not storage.
				for (int x = count - 1; x >= 0; x--) {
					se = list.get(x);
					et = getStatType(se.getEventId());
					if (et == null)
						list.remove(x);
					else
						se.setKind(et);
				}
				if (list.size() > 0) {
					// Stopping the throttle before sending makes logEvent buffer new events in
					// pendingEvents until onUploadResult restarts it.
					reportState.stop();
					configStorage.saveLastPostTime(ctx);
					EventReportRequest request = new EventReportRequest(ctx, list, this);
					taskExecutor.execute(request);
				}
			}
		}
	}

	/**
	 * Gets the app id.
	 *
	 * @return the app id
	 */
	public int getAppId() {
		return settings.getAppId();
	}

	/**
	 * Removes the stored session with the given id.
	 *
	 * @param ctx the ctx
	 * @param sessionId the session id
	 * @return the result of the storage call
	 */
	public int getRecordCount(Context ctx, long sessionId) {
		return eventStorage.deleteSession(ctx, sessionId);
	}

	/**
	 * Stores the session.
	 *
	 * @param ctx the ctx
	 * @param s the s
	 * @return the result of the storage call
	 */
	public long getSessionTime(Context ctx, SessionData s) {
		return eventStorage.insertSession(ctx, s);
	}

	/**
	 * Log event.
	 *
	 * @param millis the millis
	 * @param eventId the event id
	 * @param label the label
	 */
	public void logEvent(long millis, String eventId, String label) {
		ensureInitialized();
		if (!isEventAllowed(eventId)) {
			Log.d("91Analytics", "Event Id:" + eventId + " is not recorded.");
			return;
		}
		if (!reportState.isRunning()) {
			EventRecord rec = new EventRecord();
			rec.eventId = eventId;
			rec.label = label;
			rec.millis = millis;
			rec.networkType = getNetworkType();
			pendingEvents.add(rec);
			return;
		}
		if (handler != null) {
			Message m = handler.obtainMessage();
			m.what = WorkHandler.MSG_LOG_EVENT;
			m.obj = new Object[] { eventId, label, millis, getNetworkType() };
			handler.sendMessage(m);
		}
	}

	/**
	 * On report result.
	 *
	 * @param result the result
	 * @param cfgJson the cfg json
	 */
	public void onReportResult(NdAnalyticsDelegate.RESULT_CODE result, ConfigJson cfgJson) {
		consecutiveFailures++;
		if (result == NdAnalyticsDelegate.RESULT_CODE.RESULT_SUCCESS) {
			if (callback != null) {
				callback.onConfigLoaded(cfgJson.getConfig().getCustomConfig());
			}
			if (handler != null) {
				Message m = handler.obtainMessage(WorkHandler.MSG_HANDLE_RESPONSE, cfgJson);
				handler.sendMessage(m);
			}
			consecutiveFailures = 0;
			notifyResult(result);
		} else {
			if (hasExceededRetries()) {
				notifyResult(result);
			} else {
				if (handler != null) {
					handler.sendEmptyMessageDelayed(WorkHandler.MSG_UPLOAD_DEVICE_INFO, ONE_MINUTE_MILLIS);
				}
			}
		}
	}

	/**
	 * On upload result.
	 *
	 * @param code the code
	 * @param records the records
	 */
	public void onUploadResult(NdAnalyticsDelegate.RESULT_CODE code, List<StoredEvent> records) {
		reportState.start();
		if (code == NdAnalyticsDelegate.RESULT_CODE.RESULT_SUCCESS  && handler != null) {
			Message m = handler.obtainMessage(WorkHandler.MSG_SAVE_PENDING, records);
			handler.sendMessageAtFrontOfQueue(m);
		}
		if (handler != null) {
			handler.sendEmptyMessage(WorkHandler.MSG_FLUSH_EVENTS);
		}
		if (reportState instanceof ElapsedTimer) {
			ElapsedTimer ec = (ElapsedTimer) reportState;
			if (handler != null) {
				handler.removeMessages(WorkHandler.MSG_REPORT_TIMEOUT);
				handler.sendEmptyMessageDelayed(WorkHandler.MSG_REPORT_TIMEOUT, ec.getTimeout());
			}
		}
	}

	/**
	 * Log error.
	 *
	 * @param err the err
	 */
	public void logError(String err) {
		if (reportConfig != null && !reportConfig.isReportEnabled()) {
			return;
		}
		Context ctx = contextRef.get();
		if (ctx != null) {
			eventStorage.insertError(ctx, err);
		}
	}

	/**
	 * Gets the app key.
	 *
	 * @return the app key
	 */
	public String getAppKey() {
		// Never returns null: a missing settings object or key gives an empty string.
		String key = settings == null ? "" : settings.getAppKey();
		return key == null ? "" : key;
	}

	/**
	 * On records sent.
	 *
	 * @param result the result
	 * @param records the records
	 */
	public void onRecordsSent(NdAnalyticsDelegate.RESULT_CODE result, List<ErrorRecord> records) {
		if (NdAnalyticsDelegate.RESULT_CODE.RESULT_SUCCESS == result && !stopped) {
			Context ctx = contextRef.get();
			if (ctx != null) {
				if (handler != null) {
					Message msg = handler.obtainMessage(WorkHandler.MSG_RECORDS_SENT, records);
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Start session.
	 */
	public void startSession() {
		if (handler != null)
			handler.sendEmptyMessage(WorkHandler.MSG_START_SESSION);
	}

	/**
	 * On logs sent.
	 *
	 * @param result the result
	 * @param logs the logs
	 */
	public void onLogsSent(NdAnalyticsDelegate.RESULT_CODE result, List<StoredSession> logs) {
		if (NdAnalyticsDelegate.RESULT_CODE.RESULT_SUCCESS == result && !stopped) {
			Context ctx = contextRef.get();
			if (ctx != null) {
				if (handler != null) {
					Message msg = handler.obtainMessage(WorkHandler.MSG_LOGS_SENT, logs);
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Report if due.
	 */
	public void reportIfDue() {
		ensureInitialized();
		Context ctx = contextRef.get();
		if (ctx != null) {
			if (reportConfig.isReportDue()) {
				if (handler != null)
					handler.sendEmptyMessage(WorkHandler.MSG_UPLOAD_DEVICE_INFO);
			} else {
				if (reportConfig.isVersionChanged(ctx)) {
					if (handler != null) {
						handler.sendEmptyMessage(WorkHandler.MSG_UPLOAD_DEVICE_INFO);
					}
				} else {
					// A no-argument Handler binds to the calling thread's Looper. The success
					// callback therefore runs later on the caller's thread, and that thread must
					// have a Looper.
					new Handler().post(new ResultNotifier(this));
					if (handler != null) {
						handler.sendEmptyMessageDelayed(WorkHandler.MSG_UPLOAD_DEVICE_INFO, reportConfig.getTimeUntilReport());
					}
				}
			}
		}
	}

	/**
	 * Checks if is custom config enabled.
	 *
	 * @return true, if is custom config enabled
	 */
	public boolean isCustomConfigEnabled() {
		return reportConfig != null && reportConfig.isCustomConfigEnabled();
	}

	/**
	 * Stop.
	 */
	public void stop() {
		stopped = true;
		if (workThread != null) {
			taskExecutor.shutdown();
			handler.removeMessages(WorkHandler.MSG_REPORT_TIMEOUT);
			handler.removeMessages(WorkHandler.MSG_SAVE_PENDING);
			handler.removeMessages(WorkHandler.MSG_UPLOAD_DEVICE_INFO);
			handler.removeMessages(WorkHandler.MSG_HANDLE_RESPONSE);
			handler.removeMessages(WorkHandler.MSG_LOG_EVENT);
			handler.removeMessages(WorkHandler.MSG_FLUSH_EVENTS);
			handler.removeMessages(WorkHandler.MSG_START_SESSION);
			handler.removeMessages(WorkHandler.MSG_RECORDS_SENT);
			handler.removeMessages(WorkHandler.MSG_LOGS_SENT);
			workThread.getLooper().quit();
			workThread = null;
			persistPendingEvents();// 保存记录
			handler = null; // 释放
		}
	}

	/**
	 * Runs every message on the worker thread, so storage updates and throttle changes made here
	 * happen one at a time.
	 */
	class WorkHandler extends Handler {

		/** The Constant MSG_REPORT_TIMEOUT. */
		public static final int MSG_REPORT_TIMEOUT = 0x1;
		
		/** The Constant MSG_FLUSH_EVENTS. */
		public static final int MSG_FLUSH_EVENTS = 0x2;
		
		/** The Constant MSG_SAVE_PENDING. */
		public static final int MSG_SAVE_PENDING = 0x3;
		
		/** The Constant MSG_UPLOAD_DEVICE_INFO. */
		public static final int MSG_UPLOAD_DEVICE_INFO = 0x4;
		
		/** The Constant MSG_HANDLE_RESPONSE. */
		public static final int MSG_HANDLE_RESPONSE = 0x5;
		
		/** The Constant MSG_LOG_EVENT. */
		public static final int MSG_LOG_EVENT = 0x6;
		
		/** The Constant MSG_START_SESSION. */
		public static final int MSG_START_SESSION = 0x7;
		
		/** The Constant MSG_RECORDS_SENT. */
		public static final int MSG_RECORDS_SENT = 0x8;
		
		/** The Constant MSG_LOGS_SENT. */
		public static final int MSG_LOGS_SENT = 0x9;

		/**
		 * Instantiates a new work handler.
		 *
		 * @param loop the loop
		 */
		public WorkHandler(Looper loop) {
			super(loop);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REPORT_TIMEOUT: {
				uploadEvents();
				break;
			}
			case MSG_FLUSH_EVENTS: {
				flushPendingEvents();
				break;
			}
			case MSG_SAVE_PENDING: {
				Context ctx = contextRef.get();
				if (ctx != null) {
					// Deletes the uploaded events and lowers the throttle's count by the number of
					// rows deleted.
					int count = eventStorage.deleteEvents(ctx, (List<StoredEvent>) msg.obj);
					if (reportState != null) {
						reportState.consume(count);
					}
				}
				break;
			}
			case MSG_UPLOAD_DEVICE_INFO: {
				uploadDeviceInfo();
				break;
			}
			case MSG_HANDLE_RESPONSE: {
				ConfigJson cfgJson = (ConfigJson) msg.obj;
				applyResponse(cfgJson);
				break;
			}
			case MSG_LOG_EVENT: {
				Object[] data = (Object[]) msg.obj;
				// Unboxes the array built by logEvent. The order and types must match.
				saveEvent((String) data[0], (String) data[1], (Long) data[2],
						(Integer) data[3]);
				break;
			}
			case MSG_START_SESSION: {
				Context ctx = contextRef.get();
				if (ctx != null) {
					// Trims expired stored data before the session and error uploads that follow.
					eventStorage.trimExpired(ctx);
				}
				uploadSessionInfo();
				uploadPendingRecords();
				break;
			}
            //msg.obj : records
			case MSG_RECORDS_SENT: {
				Context ctx = contextRef.get();
				if(ctx != null){
					eventStorage.deleteErrors(ctx, (List<ErrorRecord>)msg.obj);
				}
				break;
				
			}
            //msg.obj : sessions
            case MSG_LOGS_SENT: {
				Context ctx = contextRef.get();
				if(ctx != null){
					eventStorage.deleteSessions(ctx, (List<StoredSession>)msg.obj);
				}
            	break;
            }
			default: {
			}
			}
		}
	}
	/**
	 * An event captured by logEvent while an upload is in flight. It is kept until
	 * persistPendingEvents writes it to storage.
	 */
	static class EventRecord {
		public String eventId;
		public String label;
		public long millis;
		public int networkType;

		private EventRecord() {
		}
	}
}
