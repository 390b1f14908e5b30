/*
 * Row view that comes from an inflated layout: once inflation finishes it looks up its title,
 * subtitle, icon, text and gallery children by id and keeps them in public fields for an adapter
 * to fill. The text child is an NdTextView, so a long description wraps to the row width.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.request.ResourceIds;

public class NdUserFangleExtItem extends RelativeLayout {
	public TextView titleView;
	public TextView subtitleView;
	public ImageView iconView;
	public NdTextView textView;
	public Gallery gallery;

	public NdUserFangleExtItem(Context context) {
		super(context);
	}

	public NdUserFangleExtItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdUserFangleExtItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs only from onFinishInflate, so for a view made with a constructor and never inflated all
	 * fields stay null. The title shows line breaks as spaces.
	 */
	private void bindViews() {
		titleView = (TextView) super
				.findViewById(ResourceIds.ViewIds.itemTitle);
		titleView.setTransformationMethod(SingleLineTransformationMethod
				.getInstance());
		subtitleView = (TextView) super
				.findViewById(ResourceIds.ViewIds.itemSubtitle);
		iconView = (ImageView) super
				.findViewById(ResourceIds.ViewIds.itemIcon);
		textView = (NdTextView) super
				.findViewById(ResourceIds.ViewIds.itemText);
		gallery = (Gallery) super
				.findViewById(ResourceIds.ViewIds.itemGallery);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}
}
