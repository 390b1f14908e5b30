package com.nd.commplatform.request;

import android.content.Context;

/**
 * Page for view 1117 in ContentFactory; nothing in the code opens it yet.
 */
public class CouponContent extends PlainContent {
	public CouponContent(Context context) {
		super(context, ResourceIds.StringIds.couponTitle);
	}
}
