package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * Pays an order from the virtual-currency balance when the balance covers it.
 */
public class ShareContent extends NdFrameInnerContent {
	public ShareContent(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return new TextView(getContext());
	}

	@Override
	protected void onPrepare() {
		needsRefresh = true;
		titleText = getContext().getString(ResourceIds.StringIds.balancePayTitle);
	}

	@Override
	protected void onViewCreated(View view) {
	}

	@Override
	protected void onLoad(boolean needRefresh, int flag) {
	}
}
