package com.nd.commplatform.request;

import android.content.Context;

/**
 * Binds a third-party account of any other log-in type: the same page as for log-in type 1.
 */
public class ChannelContent extends AgreementPayContent {
	public ChannelContent(Context context) {
		super(context);
	}
}
