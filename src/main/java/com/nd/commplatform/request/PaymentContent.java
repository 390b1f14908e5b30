package com.nd.commplatform.request;

import android.content.Context;

/**
 * Page for view 1111 in ContentFactory; nothing in the code opens it yet.
 */
public class PaymentContent extends PlainContent {
	public PaymentContent(Context context) {
		super(context, ResourceIds.StringIds.paymentTitle);
	}
}
