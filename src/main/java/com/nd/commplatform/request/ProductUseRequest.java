package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdProductUseResult;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 604: uses up a count of an owned goods item.
 */
public class ProductUseRequest extends ServerRequest<NdProductUseResult> {
	private int appId;
	private String productId;
	private int count;
	private String extras;

	public int request(int appId, String productId, int count, String extras, Context context, NdCallbackListener<NdProductUseResult> listener) {
		this.appId = appId;
		this.productId = productId;
		this.count = count;
		this.extras = extras;
		command = 604;
		type = 2;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("AppId", String.valueOf(appId));
		params.put("ProductId", productId);
		params.put("ProductCount", String.valueOf(count));
		params.put("Extras", extras);
	}

	@Override
	protected NdProductUseResult parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		NdProductUseResult result = new NdProductUseResult();
		result.setSuccess(json.optInt("Success") == 1);
		result.setFeeType(json.optInt("FeeType"));
		result.setErrDesc(json.optString("ErrorDesc"));
		result.setProductAuthInfo(ProductOwnershipRequest.toAuthInfo(json));
		return result;
	}
}
