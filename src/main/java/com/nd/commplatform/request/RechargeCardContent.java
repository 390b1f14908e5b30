package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * The recharge records, opened by the pay pages' QueryCreditRecord link.
 */
public class RechargeCardContent extends NdFrameInnerContent {
	public RechargeCardContent(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return new TextView(getContext());
	}

	@Override
	protected void onPrepare() {
		needsRefresh = true;
		titleText = getContext().getString(ResourceIds.StringIds.rechargeRecordsTitle);
	}

	@Override
	protected void onViewCreated(View view) {
	}

	@Override
	protected void onLoad(boolean needRefresh, int flag) {
	}
}
