/*
 * Base for tag actions that send keyed requests: it holds a cache key built from the tag and a
 * busy flag for a pending request.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.entry.NdTag;

import java.util.List;

/**
 * 支持cacheKey的动作
 * 
 */
public abstract class ActionTag extends TagItem {

	protected String cacheKey;

	protected boolean busy = false;

	public ActionTag(TagPanel panel, NdTag tag) {
		super(panel, tag);
	}

	protected void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * 构建缓存key
	 */
	protected void buildCacheKey() {
		// The key is built once. Command id 102 with params a and b gives 102|a|b, and later calls
		// keep that first key.
		if (cacheKey != null) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(tag.getCmdId());
		List<String> params = tag.getParams();
		for (String param : params) {
			sb.append("|").append(param);
		}

		cacheKey = sb.toString();
	}

	protected boolean isBusy() {
		return busy;
	}
}
