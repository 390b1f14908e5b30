package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 608: pays a buy order from the user's balance; answers the balance left.
 */
public class ProductPriceRequest extends ServerRequest<Double> {
	private String serial;
	private String productId;
	private String productName;
	private String price;
	private String originalPrice;
	private String count;
	private String payDescription;

	public int request(String serial, String productId, String productName, String price, String originalPrice, String count, String payDescription, Context context, NdCallbackListener<Double> listener) {
		this.serial = serial;
		this.productId = productId;
		this.productName = productName;
		this.price = price;
		this.originalPrice = originalPrice;
		this.count = count;
		this.payDescription = payDescription;
		command = 608;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("CooOrderSerial", serial);
		params.put("GoodsId", productId);
		params.put("GoodsName", productName);
		params.put("GoodsPrice", price);
		params.put("GoodsOrginalPrice", originalPrice);
		params.put("GoodsCount", count);
		params.put("PayDescription", payDescription);
	}

	@Override
	protected Double parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		return json.optDouble("Balance", 0);
	}
}
