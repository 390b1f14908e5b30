package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 63: whether a phone number or e-mail is bound to an account.
 */
public class PhoneBindStatusRequest extends ServerRequest<Integer> {
	private String phoneNum;
	private String email;

	public int request(String phoneNum, String email, Context context, NdCallbackListener<Integer> listener) {
		this.phoneNum = phoneNum;
		this.email = email;
		command = 63;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("PhoneNum", phoneNum);
		params.put("Email", email);
	}

	@Override
	protected Integer parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		return json.optInt("BindState");
	}
}
