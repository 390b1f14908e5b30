package com.nd.commplatform.request;

/**
 * Whether the platform has finished setting itself up.
 */
public class SdkState {
	private static SdkState instance;
	private boolean ready;

	public static SdkState getInstance() {
		if (instance == null) {
			instance = new SdkState();
		}
		return instance;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isReady() {
		return ready;
	}
}
