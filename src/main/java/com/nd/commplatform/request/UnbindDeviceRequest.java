package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 21: unbinds the user\'s device.
 */
public class UnbindDeviceRequest extends ServerRequest<String> {
	private String uin;

	public int request(String uin, Context context, NdCallbackListener<String> listener) {
		this.uin = uin;
		command = 21;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("Uin", uin);
	}

	@Override
	protected String parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		return uin;
	}
}
