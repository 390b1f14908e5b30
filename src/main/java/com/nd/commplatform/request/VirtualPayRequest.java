package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdVirtualPayResult;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 610: pays for goods with the virtual currency.
 */
public class VirtualPayRequest extends ServerRequest<NdVirtualPayResult> {
	private String uin;
	private int productId;
	private String count;

	public int request(String uin, int productId, String count, Context context, NdCallbackListener<NdVirtualPayResult> listener) {
		this.uin = uin;
		this.productId = productId;
		this.count = count;
		command = 610;
		type = 2;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("Uin", uin);
		params.put("ProductId", String.valueOf(productId));
		params.put("ProductCount", count);
	}

	@Override
	protected NdVirtualPayResult parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		NdVirtualPayResult result = new NdVirtualPayResult();
		result.setCanBuy(json.optInt("CanBuy") == 1);
		result.setErrorCode(json.optInt("ErrorCode"));
		result.setErrDesc(json.optString("ErrorDesc"));
		result.setOrderSerial(json.optString("OrderSerial"));
		return result;
	}
}
