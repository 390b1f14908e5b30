package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

/**
 * Command 1005: the promotion text of an app.
 */
public class AppPromotionInfoRequest extends ServerRequest<String> {
	private int appId;

	public int request(int appId, Context context, NdCallbackListener<String> listener) {
		this.appId = appId;
		command = 1005;
		type = 0;
		serviceName = ServiceConstants.encodedValueP;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("AppId", String.valueOf(appId));
	}

	@Override
	protected String parseResult(PacketParser parser) {
		return parser.getString("Promotion");
	}
}
