/*
 * Handles the broadcast that follows WebPayContent's payment SMS and acts on the owner's shared
 * state according to the send result. On success it loads the parsed ReturnUrl in the owner's
 * WebView. For pay-after-recharge flows it also records an ActionReporter entry. Any other result
 * shows a failure toast. The owner registers this receiver before sending.
 */
package com.nd.commplatform.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SmsSentReceiver extends BroadcastReceiver {

    final WebPayContent owner;

    SmsSentReceiver(WebPayContent owner) {
        super();
        this.owner = owner;
    }

    private void dispatchSent(Intent intent, Context context) {
        String action = intent.getAction();
        if("com.android.sms.ndsns.MESSAGE_SENT".equals(action)) {
            this.handleSendResult(intent, context);
        }

    }

    private void handleSendResult(Intent intent, Context context) {
        int resultCode = this.getResultCode();
        // Unregistering before anything else means each registration handles exactly one send
        // result.
        context.unregisterReceiver(owner.sentReceiver);
        switch(resultCode) {
            // -1 is Activity.RESULT_OK, the code the SMS framework reports for a sent message.
            case -1:
                if(owner.smsParams.get("ReturnUrl") != null && owner.webViewClient != null) {
                    owner.webView.loadUrl(owner.resolveUrl(owner.baseUrl, (String)owner.smsParams.get("ReturnUrl")));
                }

                if(owner.payAfterRecharge) {
                    ActionReporter.putEntry(2, -6004);
                }
                break;
            case 2:
            case 4:
                ToastHelper.showToast(context, context.getString(R.string.sms_send_failed));
                break;
            default:
                ToastHelper.showToast(context, context.getString(R.string.sms_send_failed));
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("com.android.sms.ndsns.MESSAGE_SENT")) {
            this.dispatchSent(intent, context);
        }

    }
}
