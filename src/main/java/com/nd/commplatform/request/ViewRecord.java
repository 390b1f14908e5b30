/*
 * Pairs a content id with its page and a mode. ControlCenterHost tests MODE_SINGLE and MODE_FIXED
 * as bit masks to decide whether an entry is reused or rebuilt.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.widget.NdFrameInnerContent;

class ViewRecord {
	public static final int MODE_NORMAL = 0x00;
	public static final int MODE_SINGLE = 0x01;
	public static final int MODE_FIXED = 0x02;
	
	protected int id;
	protected int mode;
	protected NdFrameInnerContent content;
	
	public ViewRecord(int id, NdFrameInnerContent aContent) {
		this.id = id;
		content = aContent;
		mode = MODE_SINGLE;
	}
	
	public int getId() {
		return id;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public NdFrameInnerContent getContent() {
		return content;
	}
	
	public int getMode() {
		return mode;
	}
}
