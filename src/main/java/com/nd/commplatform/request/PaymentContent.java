package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * Page for view 1111 in ContentFactory; nothing in the code opens it yet.
 */
public class PaymentContent extends NdFrameInnerContent {
	public PaymentContent(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return new TextView(getContext());
	}

	@Override
	protected void onPrepare() {
		needsRefresh = true;
		titleText = getContext().getString(ResourceIds.StringIds.paymentTitle);
	}

	@Override
	protected void onViewCreated(View view) {
	}

	@Override
	protected void onLoad(boolean needRefresh, int flag) {
	}
}
