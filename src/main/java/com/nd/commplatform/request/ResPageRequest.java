package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.ResPageInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 621: the address and text of a resource page.
 */
public class ResPageRequest extends ServerRequest<ResPageInfo> {
	private int pageId;
	private String version;

	public int request(int pageId, String version, Context context, NdCallbackListener<ResPageInfo> listener) {
		this.pageId = pageId;
		this.version = version;
		command = 621;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("PageId", String.valueOf(pageId));
		params.put("Version", version);
	}

	@Override
	protected ResPageInfo parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		ResPageInfo info = new ResPageInfo();
		info.setAppInfo(json.optString("AppInfo"));
		info.setAppUrl(json.optString("AppUrl"));
		info.setDateTime(json.optString("DateTime"));
		return info;
	}
}
