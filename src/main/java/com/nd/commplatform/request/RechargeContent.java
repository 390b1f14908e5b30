package com.nd.commplatform.request;

import android.content.Context;

/**
 * Page for view 602 in ContentFactory; nothing in the code opens it yet.
 */
public class RechargeContent extends PlainContent {
	public RechargeContent(Context context) {
		super(context, ResourceIds.StringIds.rechargeTitle);
	}
}
