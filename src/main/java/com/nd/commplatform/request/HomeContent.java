package com.nd.commplatform.request;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * The root page of the fifth bottom-bar tab: links to the pay records shown in its stack.
 */
public class HomeContent extends PlainContent {
	public HomeContent(Context context) {
		super(context, ResourceIds.StringIds.homeTitle);
	}

	@Override
	protected void onViewCreated(View view) {
		TextView records = (TextView) view;
		records.setText(ResourceIds.StringIds.payRecordTitle);
		records.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ControlCenterManager.showView(1107, null);
			}
		});
	}
}
