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
	private int productId;
	private String count;
	private int way;
	private String additional;

	public int request(int productId, String count, int way, String additional, Context context, NdCallbackListener<NdProductUseResult> listener) {
		this.productId = productId;
		this.count = count;
		this.way = way;
		this.additional = additional;
		command = 604;
		type = 2;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("ProductId", String.valueOf(productId));
		params.put("ProductCount", count);
		params.put("Way", String.valueOf(way));
		params.put("Additional", additional);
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
