package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

/**
 * Command 23: registers this device as a guest, or logs in again the guest whose uin the device
 * keeps (GuestUinStore; 0 when it has none). A guest is not logged in with an account: the guest
 * flag, uin, nickname and session are kept, and the uin is the suffix GuestUinStore saves.
 */
public class GuestRegisterRequest extends ServerRequest<String> {
	private int guestUin;

	public int request(int guestUin, Context context, NdCallbackListener listener) {
		this.guestUin = guestUin;
		command = 23;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("GuestUin", String.valueOf(guestUin));
	}

	@Override
	protected String parseResult(PacketParser parser) {
		SdkSettings.loggedIn = false;
		SdkSettings.guest = true;
		SdkSettings.uin = parser.getString("Uin");
		SdkSettings.nickName = parser.getString("NickName");
		SdkSettings.sessionId = parser.getString("SessionId");
		SdkSettings.guestSuffix = SdkSettings.uin;
		return SdkSettings.uin;
	}
}
