package com.nd.commplatform.uap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The user an activity comes from: portrait, name and mood text.
 */
public class NdActivityUserView extends LinearLayout {
	public ImageView iconView;
	public TextView nameView;
	public TextView emotionView;

	public NdActivityUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iconView = new ImageView(context);
		addView(iconView);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		nameView = new TextView(context);
		texts.addView(nameView);
		emotionView = new TextView(context);
		texts.addView(emotionView);
		addView(texts);
	}
}
