package com.nd.commplatform.request;

import android.content.Context;

/**
 * Page for view 1102 in ContentFactory; nothing in the code opens it yet.
 */
public class CardContent extends PlainContent {
	public CardContent(Context context) {
		super(context, ResourceIds.StringIds.cardTitle);
	}
}
