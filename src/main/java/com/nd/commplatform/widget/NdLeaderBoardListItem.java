/*
 * Leaderboard list row exposing rank name, avatar, score and rank views, bound by id when
 * inflation finishes.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.request.ResourceIds;

public class NdLeaderBoardListItem extends RelativeLayout {

	public TextView rankNameView;
	public ImageView avatarView;
	public TextView scoreView;
	public TextView rankView;
	
	public NdLeaderBoardListItem(Context context) {
		super(context);
	}
	
	public NdLeaderBoardListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NdLeaderBoardListItem(Context context, 
			AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}
	
	private void bindViews() {
		// The rank name and score use the shared item name and item info ids, so the row's layout
		// must supply them under those ids.
		rankNameView = (TextView)findViewById(ResourceIds.ViewIds.itemName);
		avatarView = (ImageView)findViewById(ResourceIds.ViewIds.itemIcon);
		scoreView = (TextView)findViewById(ResourceIds.ViewIds.itemInfo);
		rankView = (TextView)findViewById(ResourceIds.ViewIds.itemRank);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}
}
