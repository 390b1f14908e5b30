/*
 * Placeholder shown in place of list content, switching between a message text over a chosen
 * background and a separate empty-state text. Both text views are bound in onFinishInflate, so the
 * show methods must not run before inflation.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.request.ResourceIds;

public class NdListBlankView extends RelativeLayout {

	private TextView messageView;
	private TextView emptyView;
	
	public NdListBlankView(Context context) {
		super(context);
	}
	
	public NdListBlankView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NdListBlankView(Context context, 
			AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}
	
	/**
	 * Only one of the two text views is visible at a time.
	 */
	private void showText(int text, int bg) {
		setBackgroundResource(bg);
		messageView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		messageView.setText(text);
	}
	
	public void showEmptyText(int bg) {
		messageView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		// The argument is used as the string resource for the empty text; the background is left
		// as it was.
		emptyView.setText(bg);
	}
	
	public void showMessage(int rid) {
		// The message is always the fixed list blank string; rid sets only the background.
		showText(ResourceIds.StringIds.listBlankText, rid);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		messageView = (TextView)findViewById(ResourceIds.ViewIds.blankMessage);
		emptyView = (TextView)findViewById(ResourceIds.ViewIds.blankEmptyText);
	}
}
