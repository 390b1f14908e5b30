/*
 * Holds per-row state kept as a view tag: the row's adapter position and a flag that the page
 * loader sets only when real data is bound.
 */
package com.nd.commplatform.request;

/**
 * listitem的holder
 */
public class ItemHolder {
	public ItemHolder() {
		super();
	}

	// 位置
	private int position = 0;
	// 是否checked
	private boolean checked = false;

	public void setPosition(int position) {
		this.position = position;
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public int getPosition() {
		return position;
	}
	
	public boolean isChecked() {
		return checked;
	}

}
