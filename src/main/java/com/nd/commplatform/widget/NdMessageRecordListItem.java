/*
 * Record list row whose date, name and amount texts are set through small setters. The three views
 * are found by id in onFinishInflate, and each setter writes straight to its view, so the setters
 * must only be called after inflation.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.request.ResourceIds;

public class NdMessageRecordListItem extends RelativeLayout {

	public TextView dateView;
	public TextView nameView;
	public TextView amountView;
	
	public NdMessageRecordListItem(Context context) {
		super(context);
	}
	
	public NdMessageRecordListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NdMessageRecordListItem(Context context, 
			AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}
	
	private void bindViews() {
		dateView = (TextView)findViewById(ResourceIds.ViewIds.recordDate);
		nameView = (TextView)findViewById(ResourceIds.ViewIds.recordName);
		amountView = (TextView)findViewById(ResourceIds.ViewIds.recordAmount);
	}
	
	public void setDate(String date) {
		dateView.setText(date);
	}
	
	public void setName(String name) {
		nameView.setText(name);
	}
	
	public void setAmount(String amount) {
		amountView.setText(amount);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}
}
