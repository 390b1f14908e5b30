/*
 * Keeps one open session per Context in a WeakHashMap. startSession reopens the last ended session
 * when it is called within sessionTimeout of the last pause, and otherwise opens a new one.
 * endSession stamps the end time, rebuilds the begin time from monotonic elapsed time, and stores
 * the session through AnalyticsManager2 when custom config is enabled. Resuming deletes that
 * stored copy so the session is saved again only when it next ends. Each Context must call
 * startSession before endSession; unmatched calls only log.
 */
package belvivik;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.WeakHashMap;

/**
 * 会话管理器
 *
 */
public class SessionTracker {
	
	/**
	 * The starting pause time. SystemClock.elapsedRealtime() minus this value is at least 30001
	 * ms, which exceeds the default 10000 ms timeout.
	 */
	private static final long INVALID_TIME = -30001;
	
	/** The Constant UNSET_TIME. */
	public static final long UNSET_TIME = -1L;
	
	private AnalyticsManager2 analytics;
	private SessionData lastSession;
	private long sessionTimeout = 10000L;// 失效时间
	/**
	 * Entries disappear once their Context is garbage collected.
	 */
	private WeakHashMap<Context,SessionData> sessions = new WeakHashMap<Context,SessionData>();
	private long lastPauseTime = INVALID_TIME;
	/**
	 * The value returned when the last session was stored. It stays UNSET_TIME when nothing was
	 * stored or after a resume.
	 */
	private long lastSessionId = UNSET_TIME;

	/**
	 * Instantiates a new session tracker.
	 *
	 * @param analytics the analytics
	 */
	public SessionTracker(AnalyticsManager2 analytics) {
		this.analytics = analytics;
		long elapsedRealTime = SystemClock.elapsedRealtime();
		//实际上这种情况已经超出了10s的范围了
		if (elapsedRealTime < 0) {
			lastPauseTime = INVALID_TIME + elapsedRealTime;
		}
	}

	/**
	 * Stores the session only when custom config is enabled. Otherwise lastSessionId keeps its
	 * previous value.
	 */
	private void saveSession(Context ctx, SessionData session){
		if (analytics != null && analytics.isCustomConfigEnabled()) {
			lastSessionId = analytics.getSessionTime(ctx, session);
		}
	}

	/**
	 * Deletes the stored copy of the last session, reopens it with an unbounded end time, clears
	 * the pause state and attaches it to the new Context.
	 */
	private void resumeSession(Context ctx) {
		AnalyticsManager.logVerbose("91Analytics", "Resume Last Session.");
		analytics.getRecordCount(ctx, lastSessionId);
		lastSession.setEndTime(Long.MAX_VALUE);
		lastPauseTime = INVALID_TIME;
		lastSessionId = UNSET_TIME;
		sessions.put(ctx, lastSession);
	}

	private void createSession(Context ctx) {
		AnalyticsManager.logVerbose("91Analytics","Create New Session.");
		SessionData s = new SessionData();
		// The id is the elapsedRealtime at creation, and endSession uses it as the session's start
		// point.
		s.setSessionId(SystemClock.elapsedRealtime());
		s.setBeginTime(System.currentTimeMillis());
		s.setEndTime(Long.MAX_VALUE);
		sessions.put(ctx,s);
	}
	
	/**
	 * Sets the session timeout.
	 *
	 * @param second the new session timeout
	 */
	public void setSessionTimeout(long second){
		sessionTimeout = second;
	}
	
	/**
	 * Start session.
	 *
	 * @param ctx the ctx
	 */
	public void startSession(Context ctx) {
		if(sessions.containsKey(ctx)){
			Log.d("91Analytics", "Context Session has already been start.");
			return;
		}
		// For example, a pause at 100,000 ms of elapsed time and a restart at 105,000 ms gives
		// 5,000 < 10,000, so the session is resumed.
		if (lastSession != null && SystemClock.elapsedRealtime() - lastPauseTime < sessionTimeout)
			resumeSession(ctx);
		else
			createSession(ctx);
	}
	
	/**
	 * End session.
	 *
	 * @param ctx the ctx
	 */
	public void endSession(Context ctx) {
		if(!sessions.containsKey(ctx)){
			Log.d("91Analytics", "Context Session has't been started.");
			return;
		}
		SessionData s = sessions.get(ctx);
		long curTime = System.currentTimeMillis();
		s.setEndTime(curTime);
		long mainId = s.getSessionId();
		// Measures the duration on the monotonic clock. For example, id 50,000 and current elapsed
		// 170,000 give 120,000 ms, so the begin time is the current wall time minus 120,000.
		long millis = SystemClock.elapsedRealtime() - mainId;
		s.setBeginTime(curTime - millis);
		lastSession = s;
		lastPauseTime = SystemClock.elapsedRealtime();
		sessions.remove(ctx);
		saveSession(ctx, lastSession);
	}
	
	/**
	 * Gets the session id.
	 *
	 * @param ctx the ctx
	 * @return the session id
	 */
	public long getSessionId(Context ctx){
		SessionData data = sessions.get(ctx);
		if(data != null)
			return data.getSessionId();
		else
			return UNSET_TIME;
	}
}
