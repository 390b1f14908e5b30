/*
 * Handles the broadcast that follows a payment SMS, using the result code set by the sender. On
 * success it loads the owner's ReturnUrl, resolved against its base URL, into the owner's web
 * view. On any other result it shows a failure toast.
 */
package com.nd.commplatform.request;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PayWebSmsSentReceiver extends BroadcastReceiver
{
	final PayWebContent owner;

	PayWebSmsSentReceiver(PayWebContent owner) { this.owner = owner; }

	private void checkAction(Intent intent, Context context)
	{
		if (PayWebContent.SMS_SENT_ACTION.equals(intent.getAction()))
		{
			handleResult(intent, context);
		}
	}
	
	private void handleResult(Intent intent, Context context)
	{
		int status = this.getResultCode();
		// Unregisters the owner's smsReceiver on every outcome, before any branching.
		context.unregisterReceiver(owner.smsReceiver);
		
		if (status == Activity.RESULT_OK)
		{
			if (owner.params.get("ReturnUrl") != null)
			{
				// A page loads only when both ReturnUrl and webViewClient are non-null; otherwise
				// nothing loads.
				if (owner.webViewClient != null) 
				{
					owner.webView.loadUrl(owner.resolveUrl(owner.baseUrl, owner.params.get("ReturnUrl")));
				}
			}
			if (owner.shouldLogResult)
			{
				ActionReporter.putEntry(2, -6004);
			}
		}
		else if (status == 2 || status == 4) {
			ToastHelper.showToast(context, context.getString(ResourceIds.StringIds.smsSendFailed));
		} else {
			ToastHelper.showToast(context, context.getString(ResourceIds.StringIds.smsSendFailed));
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Calls equals on the action itself, so the intent must carry a non-null action.
		if (action.equals(PayWebContent.SMS_SENT_ACTION))
		{
			this.checkAction(intent, context);
		}
	}
}
