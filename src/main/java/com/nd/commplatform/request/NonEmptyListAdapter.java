/*
 * Default adapter variant that always reports non-empty, so the list never switches to its empty
 * view while a header is in use.
 */
package com.nd.commplatform.request;

import android.content.Context;

/**
 * 有header时使用的适配器，列表不会被视为空
 */
final class NonEmptyListAdapter extends PageLoader.DefaultListAdapter{
	
	NonEmptyListAdapter(PageLoader outer, Context context, int resource, int textViewResourceId) {
		outer.super(context, resource, textViewResourceId);
	}
	
	@Override
	public boolean isEmpty() {
		return false;
	}
}
