package com.nd.commplatform.request;

import android.content.Context;

/**
 * Page for view 1109 in ContentFactory; nothing in the code opens it yet.
 */
public class OrderDetailContent extends PlainContent {
	public OrderDetailContent(Context context) {
		super(context, ResourceIds.StringIds.orderDetailTitle);
	}
}
