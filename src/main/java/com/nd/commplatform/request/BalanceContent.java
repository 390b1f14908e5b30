package com.nd.commplatform.request;

import android.content.Context;

/**
 * Page for view 1119 in ContentFactory; nothing in the code opens it yet.
 */
public class BalanceContent extends PlainContent {
	public BalanceContent(Context context) {
		super(context, ResourceIds.StringIds.balanceTitle);
	}
}
