/*
 * Base for result callbacks. destroy() only sets a flag that isDestroy() reports, and nothing here
 * stops callback() from running.
 */
package com.nd.commplatform;

public abstract class NdCallbackListener<T> {
	private boolean destroy = false;
	private String mResult;
	public abstract void callback(int error, T data);
	public void destroy() {
		destroy = true;
	}
	public boolean isDestroy() {
		return destroy;
	}
	public void setResult(String result) {
		mResult = result;
	}
	public String getResult() {
		return mResult;
	}
}
