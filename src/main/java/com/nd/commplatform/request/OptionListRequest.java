package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 55: the options the server offers.
 */
public class OptionListRequest extends ServerRequest<OptionState> {

	public int request(Context context, NdCallbackListener<OptionState> listener) {
		command = 55;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
	}

	@Override
	protected OptionState parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		OptionState result = new OptionState();
		result.setLabel(json.optString("Label"));
		result.setSubtitle(json.optString("Subtitle"));
		result.setChecked(json.optInt("Checked") == 1);
		result.setSelected(json.optInt("Selected") == 1);
		return result;
	}
}
