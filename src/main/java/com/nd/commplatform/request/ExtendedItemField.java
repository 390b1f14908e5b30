/*
 * Adds an extra string and an optional flag to an item binding; while no value is bound, the safe
 * accessors return null and false instead of asking the subclass.
 */
package com.nd.commplatform.request;

/**
 * 带扩增数据的列表项字段
 */
public abstract class ExtendedItemField<T> extends ItemBinding<T>{

	/**
	 * 重载本方法，以返回本field需要的辅助信息。
	 */
	public abstract String getExtra();
	/**
	 * 重载本方法，以表示是否是可选字段
	 */
	public abstract boolean isOptional();
	/**
	 * 获得字段的扩展信息的安全访问方法
	 */
	final public String getSafeExtra() {
		if (isValueAbsent()) {
			return null;
		} else {
			return getExtra();
		}
	}
	/**
	 * 获得是否可选字段的安全访问方法
	 */
	final public boolean isSafeOptional() {
		if (isValueAbsent()) {
			return false;
		} else {
			return isOptional();
		}
	}
	
	
}
