/*
 * Sends command 1004 through the ServerRequest flow with no extra parameters, and reports true for
 * any reply that reaches parsing.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class CheckActionRequest extends ServerRequest{
	@Override
	protected void onError(int resultCode) {
		super.onError(resultCode);
	}
	
	@Override
	protected void addParams(HashMap params) {
		super.addParams(params);
	}
	
	protected Object parseResponse(PacketParser parser) {
		return parseResult(parser);
	}
	
	protected Boolean parseResult(PacketParser parser) {
		return new Boolean(true);
	}

	public void requestCheck(Context context, NdCallbackListener<Boolean> ndCallbackListener) {
		// Command, type and service name are set before start so the request carries them.
		command = 1004;
		type = 0;
		serviceName = ServiceConstants.encodedValueP;
		start(context, ndCallbackListener);
	}
}
