package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 19: whether an account and password may be bound.
 */
public class AccountBindCheckRequest extends ServerRequest<Boolean> {
	private String userName;
	private String password;

	public int request(String userName, String password, Context context, NdCallbackListener<Boolean> listener) {
		this.userName = userName;
		this.password = password;
		command = 19;
		type = 2;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("UserName", userName);
		params.put("Password", password);
	}

	@Override
	protected Boolean parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		return json.optInt("CanBind", 1) == 1;
	}
}
