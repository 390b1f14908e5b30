/*
 * Adds to the model an icon URL and id to load, and a setter for the checksum returned with the
 * icon.
 */
package com.nd.commplatform.request;

/**
 * 带Icon的信息模型
 */
public abstract class ActivityIconModel<T> extends ActivityModel<T> {
	public ActivityIconModel(T value) {
		super(value);
	}
	
	protected abstract String getIconUrl();
	protected abstract void setChecksum(String checksum);
	protected abstract String getIconId();
}
