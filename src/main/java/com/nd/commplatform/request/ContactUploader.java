package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

/**
 * Uploads the phone's contacts after a login. The protocol here holds no contact upload command,
 * so there is nothing to send: it hands straight on to done, which every caller waits for.
 */
public class ContactUploader {

	public void upload(boolean force, Context context, NdCallbackListener done) {
		if (done != null) {
			done.callback(0, null);
		}
	}
}
