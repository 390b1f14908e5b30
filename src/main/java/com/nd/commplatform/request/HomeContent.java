package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * The root page of the fifth bottom-bar tab: links to the pay records shown in its stack.
 */
public class HomeContent extends NdFrameInnerContent {
	public HomeContent(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return new TextView(getContext());
	}

	@Override
	protected void onPrepare() {
		needsRefresh = true;
		titleText = getContext().getString(ResourceIds.StringIds.homeTitle);
	}

	@Override
	protected void onViewCreated(View view) {
		TextView records = (TextView) view;
		records.setText(ResourceIds.StringIds.payRecordTitle);
		records.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ControlCenterManager.hideView(1107, null);
			}
		});
	}

	@Override
	protected void onLoad(boolean needRefresh, int flag) {
	}
}
