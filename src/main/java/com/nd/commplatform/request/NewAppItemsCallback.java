/*
 * Continues a NewAppPoller after an item request. On success it runs pollNewApp at once; on any
 * other code it posts handler message 0 to retry after 8000 ms.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.NdCallbackListener;

import java.util.ArrayList;

final class NewAppItemsCallback extends NdCallbackListener {
	final NewAppPoller owner;

	NewAppItemsCallback(NewAppPoller poller) {
		this.owner = poller;
	}

	public void onItems(int code, ArrayList<String> items) {
		if (code == 0) {
			this.owner.pollNewApp();
		} else {
			this.owner.handler.sendEmptyMessageDelayed(0, 8000L);
		}
	}

	@Override
	public void callback(int code, Object result) {
		onItems(code, (ArrayList<String>)(ArrayList<String>)result);
	}
}
