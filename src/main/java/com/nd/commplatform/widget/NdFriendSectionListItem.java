/*
 * List row that holds a friend section header and a user item, both found by id in onFinishInflate
 * so an adapter can fill them directly. The fields are null before inflation completes, and the
 * casts need the layout to use these view types.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nd.commplatform.request.ResourceIds;

public class NdFriendSectionListItem extends RelativeLayout {

	public NdFriendSectionHeader sectionHeader;
	public NdUserListItem userItem;
	
	public NdFriendSectionListItem(Context context) {
		super(context);
	}
	
	public NdFriendSectionListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NdFriendSectionListItem(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}
	
	private void bindViews() {
		sectionHeader = (NdFriendSectionHeader)findViewById(ResourceIds.ViewIds.sectionHeader);
		userItem = (NdUserListItem)findViewById(ResourceIds.ViewIds.sectionUserItem);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}
}
