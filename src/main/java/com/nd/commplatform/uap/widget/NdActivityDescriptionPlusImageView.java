package com.nd.commplatform.uap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An activity's description with an icon below the text.
 */
public class NdActivityDescriptionPlusImageView extends NdActivityDescriptionExtView {
	public ImageView iconView;

	public NdActivityDescriptionPlusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iconView = new ImageView(context);
		addView(iconView);
	}
}
