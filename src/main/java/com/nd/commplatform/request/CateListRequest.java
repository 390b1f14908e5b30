package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdCateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Command 607: the goods categories of an app.
 */
public class CateListRequest extends ServerRequest<List<NdCateInfo>> {
	private int appId;

	public int request(int appId, Context context, NdCallbackListener<List<NdCateInfo>> listener) {
		this.appId = appId;
		command = 607;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("AppId", String.valueOf(appId));
	}

	@Override
	protected List<NdCateInfo> parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		List<NdCateInfo> list = new ArrayList<NdCateInfo>();
		JSONArray items = json.optJSONArray("CateList");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			NdCateInfo info = new NdCateInfo();
			info.cateId = item.optString("CateId");
			info.cateName = item.optString("CateName");
			list.add(info);
		}
		return list;
	}
}
