/*
 * Handles the sent-SMS broadcast for an OrderWebView: it unregisters the owner's SMS receiver,
 * then on success loads the owner's ReturnUrl resolved against its base URL and may report an
 * entry, while any failure shows a send-failed toast.
 */
package com.nd.commplatform.request;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.nd.commplatform.request.ResourceIds.StringIds;

/**
 * 
 *  处理短信返回信息
 * 
 */
final class OrderWebSmsSentReceiver extends BroadcastReceiver {
	final OrderWebView owner;

	OrderWebSmsSentReceiver(OrderWebView owner) {
		this.owner = owner;
	}

	/**
	 * 处理短信的发送结果
	 */
	private void handleSmsSent(Intent intent, Context context) {
		if (OrderWebView.SMS_SENT_ACTION.equals(intent.getAction())) {
			handleSendResult(intent, context);
		}
	}

	private void handleSendResult(Intent intent, Context context) {
		// Result code set by the sender of the broadcast, such as Activity.RESULT_OK on success.
		int resultCode = getResultCode();
		
		// Done before checking the result, so the success and failure paths both stop listening.
		context.unregisterReceiver(owner.smsReceiver);
		if (resultCode == Activity.RESULT_OK) {
			// Navigation needs both a ReturnUrl parameter and a web view client.
			if (owner.smsParams.get("ReturnUrl") != null && owner.webViewClient != null) {
				owner.webView.loadUrl(OrderWebView.resolve(owner, owner.baseUrl, 
						owner.smsParams.get("ReturnUrl")));
			}
			if (owner.notifyOnReturn) {
				ActionReporter
					.putEntry(2, -6004);	
			}
		}
		else if (resultCode == SmsManager.RESULT_ERROR_RADIO_OFF
				|| resultCode == SmsManager.RESULT_ERROR_NO_SERVICE) {
			// Same message as the catch-all branch below.
			ToastHelper.showToast(context, context.getString(StringIds.sms_send_failed));
		}
		else {
			ToastHelper.showToast(context, context.getString(StringIds.sms_send_failed));
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(OrderWebView.SMS_SENT_ACTION)) {
			handleSmsSent(intent, context);
		}
	}
	
}
