package com.nd.commplatform.core.request;

import com.nd.commplatform.NdCallbackListener;

/**
 * A listener a page registered, with the id it was registered under.
 */
public class ListenerEntry {
	public int id;
	public NdCallbackListener<?> listener;

	public ListenerEntry(int id, NdCallbackListener<?> listener) {
		this.id = id;
		this.listener = listener;
	}
}
