package com.nd.commplatform.uap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A list that shows all its rows at once, for use inside a scrolling page.
 */
public class NdNonScrollListView extends LinearLayout {
	public NdNonScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(NdNonScrollListAdapter adapter) {
		adapter.setListView(this);
		adapter.notifyDataSetChanged();
	}
}
