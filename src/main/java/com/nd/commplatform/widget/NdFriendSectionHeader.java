/*
 * Section header row for a friend list that exposes its title TextView, looked up by id once the
 * layout has been inflated; titleView stays null until then.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.request.ResourceIds;

public class NdFriendSectionHeader extends RelativeLayout {

	public TextView titleView;
	
	public NdFriendSectionHeader(Context context) {
		super(context);
	}
	
	public NdFriendSectionHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NdFriendSectionHeader(Context context, 
			AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}
	
	private void bindViews() {
		titleView = (TextView)findViewById(ResourceIds.ViewIds.sectionTitle);
	}
	
	@Override
	protected void onFinishInflate() {
		// Children exist only after inflation finishes, so the lookup happens here.
		super.onFinishInflate();
		bindViews();
	}
}
