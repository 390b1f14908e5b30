/*
 * Invite-friend list row that exposes name, avatar, info and status views for an adapter to fill.
 * The views are looked up by id when inflation finishes, so the fields are null before then; each
 * cast needs the layout's view with that id to be of the matching type.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.request.ResourceIds;

public class NdInviteFriendListItem extends RelativeLayout {

	public TextView nameView;
	public ImageView avatarView;
	public TextView infoView;
	public TextView statusView;
	
	public NdInviteFriendListItem(Context context) {
		super(context);
	}
	
	public NdInviteFriendListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NdInviteFriendListItem(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}
	
	private void bindViews() {
		nameView = (TextView)findViewById(ResourceIds.ViewIds.itemName);
		avatarView = (ImageView)findViewById(ResourceIds.ViewIds.itemIcon);
		infoView = (TextView)findViewById(ResourceIds.ViewIds.itemInfo);
		statusView = (TextView)findViewById(ResourceIds.ViewIds.itemStatus);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}
}
