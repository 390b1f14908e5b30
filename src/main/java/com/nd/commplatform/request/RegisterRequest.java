package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

/**
 * Command 25: registers an account (a guest's uin, when a guest registers, turns into it) and
 * logs it in: the answer carries what a log-in answers.
 */
public class RegisterRequest extends ServerRequest<Object> {
	private String userName;
	private String password;
	private String nickName;
	private boolean suggested;
	private boolean autoLogin;
	private Context context;

	public int request(String userName, String password, String nickName, boolean suggested, boolean autoLogin, Context context,
			NdCallbackListener listener) {
		this.userName = userName;
		this.password = password;
		this.nickName = nickName;
		this.suggested = suggested;
		this.autoLogin = autoLogin;
		this.context = context;
		command = 25;
		type = 2;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("UserName", userName);
		params.put("Password", password);
		params.put("NickName", nickName == null ? "" : nickName);
		params.put("IsSuggested", suggested ? "1" : "0");
		params.put("GuestUin", SdkSettings.guest && SdkSettings.uin != null ? SdkSettings.uin : "0");
	}

	@Override
	protected Object parseResult(PacketParser parser) {
		SdkSettings.uin = parser.getString("Uin");
		SdkSettings.userName = parser.getString("UserName");
		SdkSettings.nickName = parser.getString("NickName");
		SdkSettings.autoLoginSign = parser.getString("AutoLoginSign");
		SdkSettings.checkSum = parser.getString("CheckSum");
		SdkSettings.loggedIn = true;
		SdkSettings.guest = false;
		AccountStore.saveUserName(context, SdkSettings.userName);
		AccountStore.saveAutoLoginSign(context, SdkSettings.autoLoginSign);
		AccountStore.saveAutoLogin(context, autoLogin);
		AccountCache.saveEntry(context, SdkSettings.userName, SdkSettings.autoLoginSign);
		GuestUinStore.clearGuestUin(context);
		return SdkSettings.uin;
	}
}
