package com.nd.commplatform.request;

import android.content.Context;

/**
 * Page for view 1108 in ContentFactory; nothing in the code opens it yet.
 */
public class PayRecordContent extends PlainContent {
	public PayRecordContent(Context context) {
		super(context, ResourceIds.StringIds.payRecordTitle);
	}
}
