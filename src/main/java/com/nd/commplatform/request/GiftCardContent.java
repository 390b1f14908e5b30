package com.nd.commplatform.request;

import android.content.Context;

/**
 * Page for view 1113 in ContentFactory; nothing in the code opens it yet.
 */
public class GiftCardContent extends PlainContent {
	public GiftCardContent(Context context) {
		super(context, ResourceIds.StringIds.giftCardTitle);
	}
}
