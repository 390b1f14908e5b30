package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdReqPurchaseResultInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 602: asks to buy a count of one of the app's goods, under the game's own order serial.
 */
public class ProductPayRequest extends ServerRequest<NdReqPurchaseResultInfo> {
	private int appId;
	private String productId;
	private int count;
	private String cooOrderSerial;

	public int request(int appId, String productId, int count, String cooOrderSerial, Context context,
			NdCallbackListener<NdReqPurchaseResultInfo> listener) {
		this.appId = appId;
		this.productId = productId;
		this.count = count;
		this.cooOrderSerial = cooOrderSerial;
		command = 602;
		type = 2;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("AppId", String.valueOf(appId));
		params.put("ProductId", productId);
		params.put("ProductCount", String.valueOf(count));
		params.put("CooOrderSerial", cooOrderSerial);
	}

	@Override
	protected NdReqPurchaseResultInfo parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		NdReqPurchaseResultInfo info = new NdReqPurchaseResultInfo();
		info.setCanBuy(json.optInt("CanBuy") == 1);
		info.setErrCode(json.optInt("ErrorCode"));
		info.setErrDesc(json.optString("ErrorDesc"));
		info.setOrderSerial(json.optString("OrderSerial"));
		return info;
	}
}
