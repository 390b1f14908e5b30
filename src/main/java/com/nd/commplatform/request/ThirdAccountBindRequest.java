package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Command 32: binds a third-party account to an account of this platform, new or existing.
 */
public class ThirdAccountBindRequest extends ServerRequest<Integer> {
	private String platformType;
	private String platformUin;
	private String userName;
	private String password;
	private boolean newAccount;

	public int request(String platformType, String platformUin, String userName, String password, boolean newAccount, Context context, NdCallbackListener<Integer> listener) {
		this.platformType = platformType;
		this.platformUin = platformUin;
		this.userName = userName;
		this.password = password;
		this.newAccount = newAccount;
		command = 32;
		type = 2;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("ThirdPlatformType", platformType);
		params.put("ThirdPlatformId", platformUin);
		params.put("UserName", userName);
		params.put("Password", password);
		params.put("IsNew", newAccount ? "1" : "0");
	}

	@Override
	protected Integer parseResult(PacketParser parser) {
		JSONObject json = parser.parseJson();
		if (json == null) {
			return null;
		}
		return json.optInt("ResultCode");
	}
}
