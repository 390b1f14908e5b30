package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 7: a new session token for the logged-in user.
 */
public class SessionTokenRequest extends ServerRequest<String> {

	public int request(Context context, NdCallbackListener<String> listener) {
		command = 7;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
	}

	@Override
	protected String parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		String token = json.optString("SessionToken");
		SdkSettings.sessionToken = token;
		return token;
	}
}
