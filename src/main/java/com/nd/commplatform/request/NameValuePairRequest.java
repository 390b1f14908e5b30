package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Command 56: name and value pairs the server keeps for the app.
 */
public class NameValuePairRequest extends ServerRequest<NameValueResult> {

	public int request(Context context, NdCallbackListener<NameValueResult> listener) {
		command = 56;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
	}

	@Override
	protected NameValueResult parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		NameValueResult result = new NameValueResult();
		JSONArray items = json.optJSONArray("List");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			result.put(item.optString("Name"), item.optString("Value"));
		}
		return result;
	}
}
