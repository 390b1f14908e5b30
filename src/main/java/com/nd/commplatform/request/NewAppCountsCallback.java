/*
 * Receives the two counts polled for a NewAppPoller, stores them on the poller and then tells the
 * poller's listener.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.NdCallbackListener;

final class NewAppCountsCallback extends NdCallbackListener<int[]> {
	final NewAppPoller owner;

	NewAppCountsCallback(NewAppPoller poller) {
		this.owner = poller;
	}

	public void onCounts(int code, int[] counts) {
		// Requires code 0, a listener and at least two values. Negative values are clamped, so
		// {-1, 5} reports 0 unread and 5 total.
		if ((code == 0) && (this.owner.listener != null) && (counts != null)
				&& (counts.length >= 2)) {
			this.owner.unreadCount = counts[0];
			this.owner.totalCount = counts[1];

			if (this.owner.unreadCount < 0) {
				this.owner.unreadCount = 0;
			}
			if (this.owner.totalCount < 0) {
				this.owner.totalCount = 0;
			}
			this.owner.listener.onCountsChanged(this.owner.unreadCount,
					this.owner.totalCount);
		}
	}

	@Override
	public void callback(int code, int[] result) {
		onCounts(code, result);
	}
}
