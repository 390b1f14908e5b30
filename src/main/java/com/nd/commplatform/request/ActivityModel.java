/*
 * Wraps a value from which subclasses derive a display title and content.
 */
package com.nd.commplatform.request;

public abstract class ActivityModel<T> {
	protected T value;
	
	public ActivityModel(T value) {
		this.value = value;
	}
	
	protected abstract String getTitle();
	protected abstract String getContent();
}
