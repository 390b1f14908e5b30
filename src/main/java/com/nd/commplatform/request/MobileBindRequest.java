package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 58: binds a phone number with the code the server sent to it.
 */
public class MobileBindRequest extends ServerRequest<String> {
	private String phoneNum;
	private String smsNum;
	private String code;

	public int request(String phoneNum, String smsNum, String code, Context context, NdCallbackListener<String> listener) {
		this.phoneNum = phoneNum;
		this.smsNum = smsNum;
		this.code = code;
		command = 58;
		type = 2;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("PhoneNum", phoneNum);
		params.put("SmsNum", smsNum);
		params.put("VerifyCode", code);
	}

	@Override
	protected String parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		return phoneNum;
	}
}
