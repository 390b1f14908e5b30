package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdProductAuthInfo;
import com.nd.commplatform.entry.NdProductOwnershipInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 605: whether the user owns a goods item, and until when.
 */
public class ProductOwnershipRequest extends ServerRequest<NdProductOwnershipInfo> {
	private int appId;
	private String productId;

	public int request(int appId, String productId, Context context, NdCallbackListener<NdProductOwnershipInfo> listener) {
		this.appId = appId;
		this.productId = productId;
		command = 605;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("AppId", String.valueOf(appId));
		params.put("ProductId", productId);
	}

	@Override
	protected NdProductOwnershipInfo parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		NdProductOwnershipInfo info = new NdProductOwnershipInfo();
		info.setProductId(productId);
		info.setOwnership(json.optInt("Ownership") == 1);
		info.setFeeType(json.optInt("FeeType"));
		info.setErrorCode(json.optInt("ErrorCode"));
		info.setErrorDesc(json.optString("ErrorDesc"));
		info.setAuthInfo(toAuthInfo(json));
		return info;
	}

	static NdProductAuthInfo toAuthInfo(JSONObject json) {
		NdProductAuthInfo auth = new NdProductAuthInfo();
		auth.setStartTime(json.optString("StartTime"));
		auth.setEndTime(json.optString("EndTime"));
		auth.setRemainCnt(json.optInt("RemainCount"));
		auth.setUsableOnCurrentDevice(json.optInt("UsableOnDevice", 1) == 1);
		return auth;
	}
}
