/*
 * Receives the new-app count reply for a NewAppPoller. On code 0 it passes the count and its up-to
 * time to the poller, on -4 it logs an invalid session, and it ignores any other code.
 */
package com.nd.commplatform.request;

import android.util.Log;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdNewAppCount;

final class NewAppCountCallback extends NdCallbackListener {
	final NewAppPoller owner;

	NewAppCountCallback(NewAppPoller poller) {
		this.owner = poller;
	}

	public void onNewAppCount(int code, NdNewAppCount newAppCount) {
		if (code == 0) {
			NewAppPoller.dispatchNewApp(this.owner, newAppCount.getCount(),
					newAppCount.getUpToTime());
		} else if (code == -4) {
			Log.d("New App Count", "Session Invalid.");
		}
	}


	@Override
	public void callback(int code, Object result) {
		onNewAppCount(code, (NdNewAppCount)result);
	}
}
