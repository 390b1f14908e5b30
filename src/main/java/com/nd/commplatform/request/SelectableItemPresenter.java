/*
 * Adds enable, check and update rules on top of ItemBinding: with no value, a row counts as
 * enabled and unchecked, and updateIfIdle does not call onUpdate.
 */
package com.nd.commplatform.request;

public abstract class SelectableItemPresenter <T> extends ItemBinding<T> {
	public abstract boolean canEnable();
	public abstract boolean canCheck();
	public abstract void onUpdate();
	
	public final boolean isEnabled() {
		return isValueAbsent() || canEnable();
	}
	
	public final boolean isChecked() {
		return !isValueAbsent() && canCheck();
	}
	
	public final void updateIfIdle() {
		if (!isValueAbsent())
			onUpdate();
	}
}
