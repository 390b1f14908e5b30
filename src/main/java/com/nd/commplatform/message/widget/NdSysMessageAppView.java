package com.nd.commplatform.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app a system message comes from: icon, name and an arrow shown when it can be opened.
 */
public class NdSysMessageAppView extends LinearLayout {
	public ImageView iconView;
	public TextView nameView;
	public ImageView arrowView;

	public NdSysMessageAppView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iconView = new ImageView(context);
		addView(iconView);
		nameView = new TextView(context);
		addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		arrowView = new ImageView(context);
		addView(arrowView);
	}
}
