package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 56: asks for the phone binding; the answer is a name (the text to show) and a value.
 */
public class NameValuePairRequest extends ServerRequest<NameValuePair> {

	public int request(Context context, NdCallbackListener<NameValuePair> listener) {
		command = 56;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
	}

	@Override
	protected NameValuePair parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		NameValuePair result = new NameValuePair();
		result.setName(json.optString("Name"));
		result.setValue(json.optString("Value"));
		return result;
	}
}
