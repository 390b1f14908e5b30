package com.nd.commplatform.request;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the poller's new-app check when its delay is over.
 */
final class NewAppHandler extends Handler {
	final NewAppPoller owner;

	NewAppHandler(NewAppPoller poller) {
		this.owner = poller;
	}

	@Override
	public void handleMessage(Message msg) {
		this.owner.pollNewApp();
	}
}
