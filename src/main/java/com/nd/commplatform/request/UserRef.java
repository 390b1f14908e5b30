/*
 * A user reference: value is the id passed to user lookups and profiles, title replaces the
 * nickname when set, and extra caches a checksum.
 */
package com.nd.commplatform.request;

public class UserRef {
	protected String value;
	protected String extra;
	protected String title;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
