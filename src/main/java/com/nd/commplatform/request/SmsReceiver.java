package com.nd.commplatform.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.nd.commplatform.NdCallbackListener;

/**
 * Waits for an incoming SMS from the given number and reports 0 to the listener, then stops
 * listening.
 */
public class SmsReceiver extends BroadcastReceiver {
	private String smsNum;
	private NdCallbackListener<Integer> listener;
	private Context context;

	public SmsReceiver(String smsNum, NdCallbackListener<Integer> listener, Context context) {
		this.smsNum = smsNum;
		this.listener = listener;
		this.context = context;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		Object[] pdus = intent.getExtras() == null ? null : (Object[]) intent.getExtras().get("pdus");
		if (pdus == null) {
			return;
		}
		for (Object pdu : pdus) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
			if (message != null && smsNum != null && smsNum.equals(message.getOriginatingAddress())) {
				context.unregisterReceiver(this);
				if (listener != null && !listener.isDestroy()) {
					listener.callback(0, 0);
				}
				return;
			}
		}
	}
}
