package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

/**
 * Command 26: an account name no one has yet, offered to a user who registers.
 */
public class SuggestedNameRequest extends ServerRequest<String> {

	public int request(Context context, NdCallbackListener<String> listener) {
		command = 26;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
	}

	@Override
	protected String parseResult(PacketParser parser) {
		return parser.getString("UserName");
	}
}
