package com.nd.commplatform.uap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An activity's description: a title over its text.
 */
public class NdActivityDescriptionExtView extends LinearLayout {
	public TextView contentText;
	private TextView titleText;

	public NdActivityDescriptionExtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		titleText = new TextView(context);
		addView(titleText);
		contentText = new TextView(context);
		addView(contentText);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}
}
