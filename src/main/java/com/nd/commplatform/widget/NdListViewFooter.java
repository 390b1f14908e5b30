/*
 * List footer whose progress bar is shown while loading and hidden otherwise.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nd.commplatform.request.ResourceIds;

public class NdListViewFooter extends RelativeLayout {

	private ProgressBar progressBar;
	
	public NdListViewFooter(Context context) {
		super(context);
	}
	
	public NdListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NdListViewFooter(Context context, 
			AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}
	
	private void bindViews() {
		// Bound after inflation; setLoading needs it.
		progressBar = (ProgressBar)findViewById(ResourceIds.ViewIds.footerProgress);
	}
	
	public void setLoading(boolean loading) {
		// INVISIBLE rather than GONE keeps the footer's height the same whether or not it is
		// loading.
		int pvis = loading ? VISIBLE : INVISIBLE;
		progressBar.setVisibility(pvis);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}
}
