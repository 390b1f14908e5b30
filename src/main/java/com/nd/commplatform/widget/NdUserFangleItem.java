/*
 * Same row as NdUserFangleExtItem except that the text child is a plain TextView: after inflation
 * it binds the title, subtitle, icon, text and gallery children by id into public fields, and the
 * title shows its line breaks as spaces.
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

public class NdUserFangleItem extends RelativeLayout {

	public TextView titleView;
	public TextView subtitleView;
	public ImageView iconView;
	public TextView textView;
	public Gallery gallery;

	public NdUserFangleItem(Context context) {
		super(context);
	}

	public NdUserFangleItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdUserFangleItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs only from onFinishInflate, so the fields stay null unless the view is inflated, and a
	 * layout without the item title id makes the next line throw.
	 */
	private void bindViews() {
		titleView = (TextView) super.findViewById(ResourceIds.ViewIds.itemTitle);
		titleView.setTransformationMethod(SingleLineTransformationMethod
				.getInstance());
		subtitleView = (TextView) super.findViewById(ResourceIds.ViewIds.itemSubtitle);
		iconView = (ImageView) super.findViewById(ResourceIds.ViewIds.itemIcon);
		textView = (TextView) super.findViewById(ResourceIds.ViewIds.itemText);
		gallery = (Gallery) super.findViewById(ResourceIds.ViewIds.itemGallery);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}
}
