package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * Page for view 1108 in ContentFactory; nothing in the code opens it yet.
 */
public class PayRecordContent extends NdFrameInnerContent {
	public PayRecordContent(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return new TextView(getContext());
	}

	@Override
	protected void onPrepare() {
		needsRefresh = true;
		titleText = getContext().getString(ResourceIds.StringIds.payRecordTitle);
	}

	@Override
	protected void onViewCreated(View view) {
	}

	@Override
	protected void onLoad(boolean needRefresh, int flag) {
	}
}
