/*
 * Creates a list header view and refills it with an index and a value.
 */
package com.nd.commplatform.request;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 为列表提供header界面
 */
public interface ListLoadable {

	void fillHeader(View parent, int inPageIndex, Object value);

	View createHeader(LayoutInflater inflater);
}
