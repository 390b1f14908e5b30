package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Command 20: the recent log-ins of a user.
 */
public class LoginHistoryRequest extends ServerRequest<JSONArray> {
	private String uin;

	public int request(String uin, Context context, NdCallbackListener<JSONArray> listener) {
		this.uin = uin;
		command = 20;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("Uin", uin);
	}

	@Override
	protected JSONArray parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		return json.optJSONArray("LoginList");
	}
}
