/*
 * Holds one activity entry as plain mutable data: a numeric type code, the UserRef it belongs to,
 * and a title and subtitle. SingleUserRenderer reads the type code to decide how the entry is
 * drawn.
 */
package com.nd.commplatform.request;

public class ActivityItem {
	public final static int MASK_ALL = 0x00FFFFFF;
	/**
	 * Callers compare getType() against these codes. SingleUserRenderer handles TYPE_1 and codes
	 * 10001, 10003, 10005, 10007 and 10009, and hides its action button for any other code.
	 */
	public final static int TYPE_1 = 1;
	public final static int TYPE_2 = 2;
	public final static int TYPE_3 = 3;
	public final static int TYPE_10001 = 10001;
	public final static int TYPE_10002 = 10002;
	public final static int TYPE_10003 = 10003;
	public final static int TYPE_10004 = 10004;
	public final static int TYPE_10005 = 10005;
	public final static int TYPE_10006 = 10006;
	public final static int TYPE_10007 = 10007;
	public final static int TYPE_10008 = 10008;
	public final static int TYPE_10009 = 10009;
	public final static int TYPE_10010 = 10010;

	protected int type;
	protected UserRef entry;
	protected String title;
	protected String subtitle;

	public void setType(int type) {
		this.type = type;
	}

	public void setEntry(UserRef entry) {
		this.entry = entry;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public UserRef getEntry() {
		return entry;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}
}
