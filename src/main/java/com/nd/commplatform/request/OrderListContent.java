package com.nd.commplatform.request;

import android.content.Context;

/**
 * Page for view 1110 in ContentFactory; nothing in the code opens it yet.
 */
public class OrderListContent extends PlainContent {
	public OrderListContent(Context context) {
		super(context, ResourceIds.StringIds.orderListTitle);
	}
}
