package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * A page that shows its title over one line of text; the pages ContentFactory names and the tree
 * did not hold start from it.
 */
public class PlainContent extends NdFrameInnerContent {
	private final int titleId;

	public PlainContent(Context context, int titleId) {
		super(context);
		this.titleId = titleId;
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return new TextView(getContext());
	}

	@Override
	protected void onPrepare() {
		needsRefresh = true;
		titleText = getContext().getString(titleId);
	}

	@Override
	protected void onViewCreated(View view) {
	}

	@Override
	protected void onLoad(boolean needRefresh, int flag) {
	}
}
