package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdProductInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 603: one goods item by its id.
 */
public class ProductInfoRequest extends ServerRequest<NdProductInfo> {
	private String productId;

	public int request(String productId, Context context, NdCallbackListener<NdProductInfo> listener) {
		this.productId = productId;
		command = 603;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("ProductId", productId);
	}

	@Override
	protected NdProductInfo parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		return toProductInfo(json);
	}

	static NdProductInfo toProductInfo(JSONObject item) {
		NdProductInfo info = new NdProductInfo();
		info.setProductId(item.optString("ProductId"));
		info.setProductName(item.optString("ProductName"));
		info.setCateId(item.optString("CateId"));
		info.setOrignPrice(item.optDouble("OrignPrice", 0));
		info.setSalePrice(item.optDouble("SalePrice", 0));
		info.setCheckSum(item.optString("CheckSum"));
		info.setUnit(item.optString("Unit"));
		return info;
	}
}
