/*
 * Message list row exposing title, time, icon, content and attachment icon views, bound by id once
 * inflation finishes so an adapter can fill them directly.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.request.ResourceIds;

public class NdMessageListItem extends RelativeLayout {

	public TextView titleView;
	public TextView timeView;
	public ImageView iconView;
	public TextView contentView;
	public ImageView attachmentIcon;
	
	public NdMessageListItem(Context context) {
		super(context);
	}
	
	public NdMessageListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NdMessageListItem(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}
	
	private void bindViews() {
		titleView = (TextView)findViewById(ResourceIds.ViewIds.itemName);
		timeView = (TextView)findViewById(ResourceIds.ViewIds.messageTime);
		iconView = (ImageView)findViewById(ResourceIds.ViewIds.itemIcon);
		contentView = (TextView)findViewById(ResourceIds.ViewIds.messageContent);
		// Carriage-return characters in the message content are hidden instead of drawn; the
		// content view must exist in the layout since it is used right after lookup.
		contentView.setTransformationMethod(
				HideReturnsTransformationMethod.getInstance());
		attachmentIcon = (ImageView)findViewById(ResourceIds.ViewIds.messageAttachmentIcon);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}
}
