package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdPlatformConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 36: the log-in addresses of a third-party platform.
 */
public class ThirdPlatformConfigRequest extends ServerRequest<NdThirdPlatformConfig> {
	private String platformType;

	public int request(String platformType, Context context, NdCallbackListener<NdThirdPlatformConfig> listener) {
		this.platformType = platformType;
		command = 36;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("ThirdPlatformType", platformType);
	}

	@Override
	protected NdThirdPlatformConfig parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		return new NdThirdPlatformConfig(json.optString("Url"), json.optString("BackupUrl"), json.optString("RedirectUrl"));
	}
}
