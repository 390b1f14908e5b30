package com.nd.commplatform.request;

import android.content.Context;

/**
 * Page for view 1011 in ContentFactory; nothing in the code opens it yet.
 */
public class BindPhoneContent extends PlainContent {
	public BindPhoneContent(Context context) {
		super(context, ResourceIds.StringIds.bindPhoneTitle);
	}
}
