package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 61: the state of a user for a tag.
 */
public class CheckStatusRequest extends ServerRequest<StatusCheckResult> {
	private String uin;
	private String tag;

	public int request(String uin, String tag, Context context, NdCallbackListener<StatusCheckResult> listener) {
		this.uin = uin;
		this.tag = tag;
		command = 61;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("Uin", uin);
		params.put("Tag", tag);
	}

	@Override
	protected StatusCheckResult parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		StatusCheckResult result = new StatusCheckResult();
		result.setStatus(json.optInt("Status"));
		return result;
	}
}
