package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

/**
 * Command 611: the text telling what the user got for the app's virtual currency.
 */
public class ExchangeResultRequest extends ServerRequest<String> {
	private int appId;

	public int request(int appId, Context context, NdCallbackListener<String> listener) {
		this.appId = appId;
		command = 611;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("AppId", String.valueOf(appId));
	}

	@Override
	protected String parseResult(PacketParser parser) {
		return parser.getString("Message");
	}
}
