/*
 * A mutable reference with a value, a title, an extra string where callers cache an icon checksum,
 * and a clickable flag that defaults to true.
 */
package com.nd.commplatform.request;

public class ItemRef {
	protected String value;
	protected String extra;
	protected String title;
	protected boolean clickable = true;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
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

	public boolean isClickable() {
		return this.clickable;
	}
}
