package com.nd.commplatform.request;

import android.content.Context;

/**
 * Pays an order from the virtual-currency balance when the balance covers it.
 */
public class ShareContent extends PlainContent {
	public ShareContent(Context context) {
		super(context, ResourceIds.StringIds.balancePayTitle);
	}
}
