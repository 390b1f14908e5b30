package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.entry.NdVirtualCurrencyBalance;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 609: the user\'s balance in the app\'s virtual currency.
 */
public class VirtualBalanceRequest extends ServerRequest<NdVirtualCurrencyBalance> {

	public int request(Context context, NdCallbackListener<NdVirtualCurrencyBalance> listener) {
		command = 609;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
	}

	@Override
	protected NdVirtualCurrencyBalance parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		NdVirtualCurrency currency = new NdVirtualCurrency();
		currency.name = json.optString("CurrencyName");
		currency.unit = json.optString("Unit");
		currency.ratio = json.optInt("Ratio");
		currency.currencyType = json.optInt("CurrencyType") == 0 ? NdVirtualCurrency.NdVirtualCurrencyType.BEAN91 : NdVirtualCurrency.NdVirtualCurrencyType.CUSTOM;
		NdVirtualCurrencyBalance balance = new NdVirtualCurrencyBalance();
		balance.setCurrency(currency);
		balance.setBalance(json.optDouble("Balance", 0));
		return balance;
	}
}
