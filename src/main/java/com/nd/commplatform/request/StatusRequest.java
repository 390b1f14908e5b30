package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 202: the state of an order by its serial.
 */
public class StatusRequest extends ServerRequest<StatusInfo> {
	private String serial;

	public int request(String serial, Context context, NdCallbackListener<StatusInfo> listener) {
		this.serial = serial;
		command = 202;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("OrderSerial", serial);
	}

	@Override
	protected StatusInfo parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		StatusInfo status = new StatusInfo();
		status.setValue(json.optInt("Status", -1));
		status.setMessage(json.optString("Text"));
		status.setSuccess(true);
		return status;
	}
}
