package com.nd.commplatform.request;

import android.content.Context;

/**
 * Page for view 1010 in ContentFactory; nothing in the code opens it yet.
 */
public class PasswordContent extends PlainContent {
	public PasswordContent(Context context) {
		super(context, ResourceIds.StringIds.passwordTitle);
	}
}
