package com.nd.commplatform.entry;

/**
 * 分页列表
 * 
 * @param <T>
 */
public class NdRankPageList<T> extends NdPageList<T> {

	/**
	 * Serializable identity. Changing it breaks deserialization of previously serialized
	 * instances.
	 */
	private static final long serialVersionUID = 4328344766672885053L;
	/**
	 * This element is held separately from the list kept by NdPageList.
	 */
	private T t;
	private String mExtras;

	/**
	 * 得到额外信息
	 * 
	 * @return
	 */
	public String getExtras() {
		return mExtras;
	}

	/**
	 * 得到列表
	 * 
	 * @return
	 */
	public T getT() {
		return t;
	}

	/**
	 * 设置额外信息
	 * 
	 * @param extras
	 */
	public void setExtras(String extras) {
		this.mExtras = extras;
	}

	/**
	 * 设置列表内容
	 * 
	 * @param t
	 */
	public void setT(T t) {
		this.t = t;
	}

}
