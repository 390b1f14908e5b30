/*
 * Abstract binding that exposes a title, a set of options and option execution, each gated by
 * isValueAbsent. With no value bound, the visible title and options are null and executeOption
 * returns at once, so the abstract methods run only when a value is present.
 */
package com.nd.commplatform.request;

public abstract class ItemSource<T> extends ItemBinding<T> {
	public final void executeOption(ItemSourceEntry option) {
		if (this.isValueAbsent()) {
			return;
		}
		this.applyOption(option);
	}
	
	public abstract void applyOption(ItemSourceEntry option);
	
	public final String getVisibleTitle() {
		return this.isValueAbsent() ? null : this.getTitle();
	}
	
	public abstract String getTitle();
	
	public final ItemSourceEntry[] getVisibleOptions() {
		return this.isValueAbsent() ? null : this.getOptions();
	}
	
	public abstract ItemSourceEntry[] getOptions();
	
	/**
	 * Mutable record for one option. KIND_FIRST is 0, KIND_SECOND is 1, and count starts at 0.
	 */
	public static final class ItemSourceEntry {
		public static final int KIND_FIRST = 0X0;
		public static final int KIND_SECOND = KIND_FIRST + 1;
		public String label;
		public String detail;
		public int count;
		
		public ItemSourceEntry() {
			this.count = 0;
		}
	}
}
