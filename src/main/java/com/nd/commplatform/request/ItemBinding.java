/*
 * Holds one value for a list row and asks subclasses for its text, hint, description and cache
 * identity. Each getSafe method, and setSafeIdentity, treats a null value as absent: it returns
 * null or does nothing instead of calling the subclass.
 */
package com.nd.commplatform.request;

/**
 * 列表项与字段之间的绑定工具类，值（value）对象与此类绑定，此类包含一个identity来给图片缓冲器判断。
 * 保存的文本/字符由子类逻辑保存
 * @param <T> 字段内容的类型
 */
public abstract class ItemBinding<T> {
	
	
	/**本列表项中使用的数据*/
	protected T value;


	/**
	 * 设置缓冲（checksum）值，子类需要重载
	 * @param identity
	 */
	public abstract void setIdentity(String identity);
	/**
	 * 获得字段的缓冲（checksum）值，子类需要重载
	 */
	public abstract String getIdentity();

	public abstract String getText();

	public abstract String getHint();

	/**
	 * 获得字段的描述文本，子类需要重载
	 */
	public abstract CharSequence getDescription();
	
	public void setValue(T value) {
		this.value = value;
	}
	/**
	 * 设置缓冲值，仅在已设置过值时才设置
	 */
	final public void setSafeIdentity(String identity) {
		if (!isValueAbsent()) {
			setIdentity(identity);
		}
	}
	/**
	 * 获得本字段的值
	 */
	public T getValue() {
		return value;
	}

	
	/**
	 * This is protected and not final, so subclasses can widen what counts as absent; every safe
	 * accessor here and in the extended field checks it first.
	 */
	protected boolean isValueAbsent() {
		return value == null;
	}
	
	/**
	 * 获得保存的文本，参见子类的重载
	 */
	final public String getSafeText() {
		if (isValueAbsent())
			return null;
		else
			return getText();
	}
	
	public final String getSafeIdentity() {
		if (isValueAbsent()) {
			return null;
		} else {
			return getIdentity();
		}
	}

	public final CharSequence getSafeHint() {
		if (isValueAbsent()) {
			return null;
		} else {
			return getHint();
		}
	}

	public final CharSequence getSafeDescription() {
		if (isValueAbsent()) {
			return null;
		} else {
			return getDescription();
		}
	}
	
}
