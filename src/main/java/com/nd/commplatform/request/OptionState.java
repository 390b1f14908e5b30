/*
 * Mutable state for one option: a subtitle, a label and separate checked and selected flags, which
 * both default to false and are not kept in step with each other.
 */
package com.nd.commplatform.request;

public class OptionState {
	private String subtitle;
	private String label;
	private boolean checked;
	private boolean selected;
	
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public void setChecked(boolean value) {
		checked = value;
	}
	public void setLabel(String text) {
		this.label = text;
	}
	public void setSelected(boolean value) {
		selected = value;
	}
	public boolean isChecked() {
		return checked;
	}
	public boolean isSelected() {
		return selected;
	}
	public String getLabel() {
		return this.label;
	}
}
