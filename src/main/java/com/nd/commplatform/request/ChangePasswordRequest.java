/*
 * Sends a password-change request with the new and, optionally, the old password, and reports the
 * server status to the callback. The cycle matches the other requests: start stores the arguments,
 * registerListeners filters callbacks by requestId, sendRequest posts and records the
 * ResponseData, and onResponse parses the reply. On status 0 it marks the current user's cached
 * entry as not password-saved and wipes the stored auto-login state. Status 2 clears the login
 * state, and transport failures report -2 while empty or invalid replies report -3.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class ChangePasswordRequest extends BaseRequest {
	
	private int requestId;
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	private RequestCallbacks listener;
	private PacketParser response;

	private String newPassword;
	private String oldPassword;
	
	private void registerListeners() {
		listener = new RequestCallbacks();
		listener.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int reqType, int sequence) {
				if (reqType == requestId) {
					ChangePasswordRequest.this.onResponse(reqType);
				}
			}
		});
		listener.setErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int reqType, int errorCode) {
				// Failures with code 0 are not reported, so the callback hears nothing for them.
				if (errorCode != 0 && reqType == requestId) {
					notifyResult(response, -2, null);
				}
			}
		});
		listener.setExceptionListener(new RequestCallbacks.ExceptionListener() {
			@Override
			public void onException(int reqType, int errorCode, Exception ex) {
				if (reqType == requestId && errorCode != 0) {
					notifyResult(response, -2, null);
				}
			}
		});
	}
	
	/**
	 * 清除本地的密码信息
	 */
	private void clearSavedAccount()
	{
		// Clears the stored auto-login sign and switches off both auto-login and password saving,
		// so the saved credentials are no longer applied.
		AccountStore.saveAutoLoginSign(context, null);
		AccountStore.saveAutoLogin(context, false);
		AccountStore.saveSavePassword(context, false);
	}
	
	private void onResponse(int reqType) {
		ResponseData responseData = pendingRequests.get(reqType);
		cancelRequest();
		do {
			if (responseData.getData() == null || responseData.getData().length == 0) {
				notifyResult(response, -3, null);
				break;
			}
			
			response = new PacketParser(responseData.getData());
			if (!response.isValid()) {
				Logger.error(tag, "Invalid data!", context);
				notifyResult(response, -3, null);
				break;
			}
			
			int sequence = response.getSequence();
			switch(sequence)
			{
				case 0:
					// The cached entry is keyed by SdkSettings.userName, the logged-in user, not
					// by any argument of start.
					AccountCache.setPasswordSaved(context, SdkSettings.userName, false);
					Logger.info(tag, "success request data!", context);
					notifyResult(response, sequence, null);
					// The callback is notified before the local account state is cleared, and the
					// return skips the shared notifyResult so success is reported only once.
					clearSavedAccount();
					return;
				case 2:
					Logger.error(tag, "this error code is " + sequence, context);
		    		SdkSettings.loggedIn = false;
		    		SdkSettings.accountId = null;
		    		break;
		  		default:
		  			Logger.error(tag, "this error code is " + sequence, context);
		  			break;
			}
			// Reached for status 2 and for every other nonzero status.
			notifyResult(response, sequence, null);
		} while(false);
	}
	
	private void cancelRequest() {
		try {
			NetworkManager.getInstance().cancel(requestId, listener);
			pendingRequests.remove(requestId);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	private int sendRequest() {
		ResponseData responseData = new ResponseData();
		NetworkManager networkManager = NetworkManager.getInstance();
		
		ProtocolHelper.init();
		String url = ProtocolHelper.buildUrl(5, ProtocolConfig.encodedValue);
		byte[] requestBody = buildRequestBody();
		requestId = networkManager.post(url, requestBody, responseData, null, 
				listener, context);
		
		pendingRequests.put(requestId, responseData);
		return requestId;
	}
	
	private byte[] buildRequestBody() {
		// Header byte 2 differs from the nickname request's 0; the short 5 matches the value
		// passed to buildUrl.
		RequestPacker requestPacker = new RequestPacker((byte)2, 
				(short) 5, context);
		HashMap<String, String> params = buildParams();
		
		return requestPacker.buildPacketWithParams(params);
	}
	
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		EmptyValueMap<String, String> params = new EmptyValueMap<String, String>();
		
		// The old password is optional: when it is null only NewPassword is put, so one start call
		// can send one or two fields.
		if (oldPassword != null)
		{
			params.putWithEmptyDefault("OldPassword", oldPassword);
		}
		params.putWithEmptyDefault("NewPassword", newPassword);
		
		return params;
	}
	
	public int start(String oldPassword, String newPassword, Context context,
			NdCallbackListener callback)
	{
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		
		this.context = context;
		super.listener = callback;
		
		registerListeners();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
