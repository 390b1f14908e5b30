package com.nd.commplatform.request;

import android.content.Context;

/**
 * Page for view 1115 in ContentFactory; nothing in the code opens it yet.
 */
public class SmsContent extends PlainContent {
	public SmsContent(Context context) {
		super(context, ResourceIds.StringIds.smsPayTitle);
	}
}
