package com.nd.commplatform.internal.core;

import android.content.Context;

import com.nd.commplatform.request.NewAppPoller;

/**
 * Runs the new-app and message-count poller for the platform panel and hands its counts to the
 * panel's bottom bar.
 */
public class PanelPresenter implements NewAppPoller.NewAppListener {
	public interface Callback {
		void onBusyChanged(boolean busy);

		void onRefresh(int mode, int message);

		void onBottomBarModeChanged(int mode);
	}

	private NewAppPoller poller;
	private Callback callback;

	public void start(Context context, Callback callback) {
		stop();
		this.callback = callback;
		poller = new NewAppPoller();
		poller.start(context, this);
	}

	public void stop() {
		if (poller != null) {
			poller.flush();
			poller.destroy();
			poller = null;
		}
		callback = null;
	}

	/**
	 * Keeps the newest app time seen, so the apps shown are not counted again.
	 */
	public void update() {
		if (poller != null) {
			poller.flush();
		}
	}

	@Override
	public void onNewAppCount(int count) {
		if (callback != null) {
			callback.onBottomBarModeChanged(count);
		}
	}

	@Override
	public void onCountsChanged(int unreadCount, int totalCount) {
		if (callback != null) {
			callback.onRefresh(unreadCount, totalCount);
		}
	}
}
