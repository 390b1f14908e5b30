package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdVirtualPayResult;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 610: pays for a count of goods with the virtual currency, under the game's own order serial.
 */
public class VirtualPayRequest extends ServerRequest<NdVirtualPayResult> {
	private String productId;
	private int count;
	private String cooOrderSerial;

	public int request(String productId, int count, String cooOrderSerial, Context context, NdCallbackListener<NdVirtualPayResult> listener) {
		this.productId = productId;
		this.count = count;
		this.cooOrderSerial = cooOrderSerial;
		command = 610;
		type = 2;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("ProductId", productId);
		params.put("ProductCount", String.valueOf(count));
		params.put("CooOrderSerial", cooOrderSerial);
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
