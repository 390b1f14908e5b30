package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 59: the service phone number of a channel.
 */
public class PhoneInfoRequest extends ServerRequest<String> {
	private int channelId;

	public int request(int channelId, Context context, NdCallbackListener<String> listener) {
		this.channelId = channelId;
		command = 59;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("ChannelId", String.valueOf(channelId));
	}

	@Override
	protected String parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		return json.optString("PhoneNum");
	}
}
