/*
 * Watches for new apps and message counts for one NewAppListener. start cancels any earlier run,
 * starts a MessageCountPoller on the one-minute interval that feeds countsCallback, restores
 * lastUpToTime from preferences and posts handler message 0 after TIMEOUT_MS. pollNewApp requests
 * the new-app count once a session key exists. applyNewApp notifies the listener only for a new
 * up-to time with a positive count, and flush persists that time.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdNewAppCount;

import java.util.ArrayList;

public class NewAppPoller {
	public interface NewAppListener {
		void onNewAppCount(int count);

		void onCountsChanged(int unreadCount, int totalCount);
	}

	private static final int INTERVAL_MS = 1 * 60 * 1000; // 1分钟
	private static final int TIMEOUT_MS = 8 * 1000; // 8秒
	private static final int MAX_RETRIES = 3; // 3次

	private static final String PREF_NAME = "sNewAppPref";
	private static final String ITEM_KEY = "sNewAppItem";

	private MessageCountPoller timer;
	private Context context;
	NewAppListener listener;
	int unreadCount = 0;
	int totalCount = 0;
	private String lastUpToTime = "";
	private int retryCount = 0;
	Handler handler = new NewAppHandler(this);
	private NdCallbackListener<int[]> countsCallback = new NewAppCountsCallback(this);

	private NdCallbackListener<NdNewAppCount> newAppCallback = new NewAppCountCallback(this);

	private NdCallbackListener<ArrayList<String>> itemsCallback = new NewAppItemsCallback(this);

	/**
	 * Example: with lastUpToTime "", a reply of (3, "T") notifies 3 and records "T". A second
	 * reply with "T" is ignored, and a reply with count 0 is ignored without recording its time.
	 * Requires the listener set by start.
	 */
	private void applyNewApp(int count, String upToTime) {
		if (!this.lastUpToTime.equals(upToTime)) {
			int i = count;

			if (i <= 0) {
				i = 0;
			}
			if (i > 0) {
				this.lastUpToTime = upToTime;
				this.listener.onNewAppCount(i);
			}
		}
	}

	// lets the callback classes reach the private applyNewApp
	static void dispatchNewApp(NewAppPoller poller, int count, String upToTime) {
		poller.applyNewApp(count, upToTime);
	}

	private void loadState() {
		this.lastUpToTime = this.context.getSharedPreferences(PREF_NAME, 0).getString(ITEM_KEY, "");
	}

	private void saveState() {
		SharedPreferences.Editor editor = this.context.getSharedPreferences(PREF_NAME, 0).edit();
		editor.putString(ITEM_KEY, this.lastUpToTime);
		editor.commit();
	}

	private void requestNewApps() {
		AccountManager accountManager = AccountManager.getInstance();
		// A missing or blank time is replaced by a fixed timestamp before the request is sent.
		String str = this.lastUpToTime;

		if (str == null) {
			str = "2000-01-01 12:00:00";
		}
		if (str.trim().equals("")) {
			str = "2000-01-01 12:00:00";
		}
		accountManager.getNewAppCount(this.context, str, this.newAppCallback);
	}

	final void pollNewApp() {
		// Drops any queued message 0 before deciding whether to queue another.
		this.handler.removeMessages(0);
		String str;
		// retryCount rises on every call and is never reset in this class, so only the first four
		// calls do anything. Without a session key, each of those calls re-posts message 0 after
		// TIMEOUT_MS.
		if (this.retryCount <= 3) {
			str = AccountManager.getInstance().getSessionKey();
			if ((str != null) && (!str.trim().equals(""))) {
				requestNewApps();
			}
			else{
				this.handler.sendEmptyMessageDelayed(0, TIMEOUT_MS);
			}
			++this.retryCount;
		}
	}

	private void startTimer() {
		this.timer = new MessageCountPoller(this.context, this.countsCallback);
		this.timer.start(INTERVAL_MS);
	}

	/**
	 * Writes nothing until an up-to time has been recorded.
	 */
	public void flush() {
		if (!this.lastUpToTime.equals("")) {
			saveState();
		}
	}

	public void start(Context context, NewAppListener listener) {
		cancelTimer();
		this.context = context;
		this.listener = listener;
		startTimer();
		loadState();
		this.handler.sendEmptyMessageDelayed(0, TIMEOUT_MS);
	}

	public void destroy() {
		cancelTimer();
		this.newAppCallback.destroy();
		this.countsCallback.destroy();
		this.itemsCallback.destroy();
	}

	protected void cancelTimer() {
		if (this.timer != null) {
			this.timer.stop();
			this.timer = null;
		}
		this.handler.removeMessages(0);
	}
}
