package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 62: the binding text for a number and a notice.
 */
public class BindInfoRequest extends ServerRequest<String> {
	private String number;
	private String notice;

	public int request(String number, String notice, Context context, NdCallbackListener<String> listener) {
		this.number = number;
		this.notice = notice;
		command = 62;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("Number", number);
		params.put("Notice", notice);
	}

	@Override
	protected String parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		return json.optString("Content");
	}
}
