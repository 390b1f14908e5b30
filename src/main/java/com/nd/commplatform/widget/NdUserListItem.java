/*
 * Row view for a user list: after XML inflation it binds a name, an avatar, a description and an
 * arrow image by id into public fields for an adapter to fill.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.request.ResourceIds;

public class NdUserListItem extends RelativeLayout {

	public TextView nameView;
	public ImageView avatarView;
	public TextView descView;
	public ImageView arrowView;

	public NdUserListItem(Context context) {
		super(context);
	}

	public NdUserListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdUserListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The name and the description use the item title and item text ids, so the layout must use
	 * those ids; without inflation all four fields stay null.
	 */
	private void bindViews() {
		nameView = (TextView) super.findViewById(ResourceIds.ViewIds.itemTitle);
		avatarView = (ImageView) super.findViewById(ResourceIds.ViewIds.itemIcon);
		descView = (TextView) super.findViewById(ResourceIds.ViewIds.itemText);
		arrowView = (ImageView) super.findViewById(ResourceIds.ViewIds.itemArrow);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}
}
