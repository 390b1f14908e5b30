package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 203: the goods and state of a paid order, by its serial.
 */
public class PayResultRequest extends ServerRequest<ItemInfo> {
	private String orderSerial;

	public int request(String orderSerial, Context context, NdCallbackListener<ItemInfo> listener) {
		this.orderSerial = orderSerial;
		command = 203;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("OrderSerial", orderSerial);
	}

	@Override
	protected ItemInfo parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		ItemInfo info = new ItemInfo();
		info.goodsId = json.optString("GoodsId");
		info.goodsName = json.optString("GoodsName");
		info.goodsCount = json.optDouble("GoodsCount", 0);
		info.payDescription = json.optString("PayDescription");
		info.status = json.optInt("OrderStatus");
		return info;
	}
}
