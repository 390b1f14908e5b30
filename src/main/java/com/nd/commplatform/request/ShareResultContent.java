package com.nd.commplatform.request;

import android.content.Context;

/**
 * Page for view 1303 in ContentFactory; nothing in the code opens it yet.
 */
public class ShareResultContent extends PlainContent {
	public ShareResultContent(Context context) {
		super(context, ResourceIds.StringIds.payResultTitle);
	}
}
