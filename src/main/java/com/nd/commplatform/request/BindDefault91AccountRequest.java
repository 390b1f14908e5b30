package com.nd.commplatform.request;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Login request with no parameters. On success it stores the returned account state in SdkSettings
 * and local storage, then reports an NdThirdAccountTypeInfo.
 */
public class BindDefault91AccountRequest extends BaseRequest<NdThirdAccountTypeInfo> {

	private short command = 0x0022;

	// hash map fields
	private HashMap<Integer, ResponseData> responseQueue = new HashMap<Integer, ResponseData>();

	// callback listener fields
	private RequestCallbacks requestCallbacks;

	// specific request fields
	private int requestId;
	private PacketParser packetParser;
	private boolean isOwner = false;
	/**
	 * The handler is bound to the looper of the thread that constructs this request, so
	 * loadAccountInfo runs on that thread.
	 */
	private Handler loadAccountHandler = new ContactUploadHandler(this);
	
	private void registerListeners() {
		requestCallbacks = new RequestCallbacks();
		requestCallbacks.addSuccessListener(new RequestCallbacks.SuccessListener() {

			@Override
			public void onSuccess(int seq, int arg1) {
				if (seq == requestId) {
					handleResponse(seq);
				}

			}
		});

		requestCallbacks.addErrorListener(new RequestCallbacks.ErrorListener() {

			@Override
			public void onError(int seq, int arg1) {
				if (arg1 != 0) {
					if (seq == requestId) {
						notifyResult(packetParser, -2, null);
					}
				}
			}
		});

		requestCallbacks.addExceptionListener(new RequestCallbacks.ExceptionListener() {

			@Override
			public void onException(int seq, int arg1, Exception error) {
				if (seq == requestId) {
					if (arg1 != 0) {
						notifyResult(packetParser, -2, null);
					}
				}
			}
		});
	}

	private void handleResponse(int seq) {
		ResponseData responseData = responseQueue.get(seq);

		cancelRequest();

		if (responseData.getData() == null || responseData.getData().length == 0) {
			notifyResult(packetParser, -3, null);
			return;
		}
		packetParser = new PacketParser(responseData.getData());
		if (!packetParser.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			notifyResult(packetParser, -3, null);
			return;
		}

		int result = packetParser.getSequence();

		switch (result) {
		case 0:
			Logger.debug(tag, "success request data!", context);

			// On success handleLoginResult has already notified the listener, so only a non-zero
			// code is reported here.
			int loginResultCode = handleLoginResult();
			if (loginResultCode != 0) {
				notifyResult(packetParser, loginResultCode, null);
				return;
			}
			
			// Owners upload contacts first and sync the uin afterwards; other accounts sync at
			// once.
			if (this.isOwner) {
				loadAccountHandler.sendEmptyMessage(0);
			} else {
				syncUin();
			}
			break;

		case 2:
			Log.d("BindDefault91AccountAct", "true");
			Logger.error(tag, "this error code is " + result, context);
			SdkSettings.loggedIn = false;
			SdkSettings.sessionId = null;

			notifyResult(packetParser, result, null);
			break;

		default:
			Logger.error(tag, "this error code is " + result, context);

			notifyResult(packetParser, result, null);
			break;
		}
	}

	final void loadAccountInfo() {

		NdCallbackListener runnable = new NdCallbackListener<Object>() {

			@Override
			public void callback(int code, Object ret) {
				syncUin();
			}
		};
		new ContactUploader().upload(true, context, runnable);
	}

	private void syncUin() {
		
		
		// Nothing starts when the login returned no uin.
		if (!TextUtils.isEmpty(SdkSettings.uin)) {
			ContactCache contactCache = ContactCache.getInstance();
			contactCache.start(context, SdkSettings.uin);
		}		
	}

	private void cancelRequest() {
		try {
			NetworkManager.getInstance().removeCallbacks(requestId, requestCallbacks);
			responseQueue.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int sendRequest() {
		ResponseData responseData = new ResponseData();
		NetworkManager networkManager = NetworkManager.getInstance();
		ProtocolHelper _h = ProtocolHelper.getInstance();

		requestId = networkManager.send(_h.lookupName(command, ServiceConstants.encodedValueC),
				buildRequestBody(), responseData, null, requestCallbacks, context);

		responseQueue.put(requestId, responseData);

		return requestId;
	}

	private byte[] buildRequestBody() {
		return new RequestPacker((byte) 0x00, command, context)
				.buildPacketWithParams(buildParams());
	}

	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		HashMap<String, String> params = new HashMap<String, String>();
		return params;
	}

	public int execute(Context context,
			NdCallbackListener<NdThirdAccountTypeInfo> listener) {
		this.context = context;
		this.listener = listener;
		
		registerListeners();

		Logger.debug(tag, "begin request data!", context);

		return sendRequest();
	}
	
	/**
	 * Returns the server ResultCode, or 0 after applying the login. An absent ResultCode counts as
	 * success, and text that fails to parse becomes 2001.
	 */
	private int handleLoginResult(){
		String resultCodeStr = packetParser.getString("ResultCode");
		int loginResultCode = 0;
		if (resultCodeStr == null) {
			loginResultCode = 0;
		} else {
			loginResultCode = 2001;
			try {
				loginResultCode = Integer.parseInt(resultCodeStr);
			} catch (Exception e) {

			} 
		}
		
		// A non-zero code returns before any SdkSettings field changes.
		if( loginResultCode != 0 ){
			return loginResultCode;
		}
		
		int accountTypeValue;
		try {
			accountTypeValue = Integer.parseInt(packetParser.getString("AccountType"));
		} catch (NumberFormatException e) {
			return 2001;
		}
		
		JSONObject jsonObject = packetParser.parseJson();
		// A missing SessionId keeps the current session id.
		SdkSettings.sessionId = jsonObject.optString("SessionId", SdkSettings.sessionId);
		
		SdkSettings.uin = packetParser.getString("Uin");
		SdkSettings.userName = packetParser.getString("UserName");
		SdkSettings.nickName = packetParser.getString("NickName");
		SdkSettings.payUserName = packetParser.getString("PayUserName");
		SdkSettings.lastUploadContactTime = packetParser.getString("LastUploadContactTime");
		SdkSettings.autoLoginSign = packetParser.getString("AutoLoginSign");
		
		
		String maxUserCountStr = packetParser.getString("MaxUserCount");
		// A missing or blank MaxUserCount leaves the previous value in place.
		if (maxUserCountStr != null && !maxUserCountStr.trim().equals("".trim())) {
			SdkSettings.maxUserCount = Integer.valueOf(maxUserCountStr);
		}
		
		SdkSettings.checkSum = packetParser.getString("CheckSum");
		
		// A missing HasBind91 means not bound, while a missing HasSetPassword below means a
		// password is set. Only "1" counts as true for either.
		String hasBind91Str = packetParser.getString("HasBind91");
		if (hasBind91Str != null) {
			hasBind91Str = hasBind91Str.trim();
		} else {
			hasBind91Str = "0";
		}

		SdkSettings.hasBind91 = hasBind91Str.equals("1");

		String hasSetPasswordStr = packetParser.getString("HasSetPassword");
		if (hasSetPasswordStr != null) {
			hasSetPasswordStr = hasSetPasswordStr.trim();
		} else {
			hasSetPasswordStr = "1";
		}

		SdkSettings.hasSetPassword = hasSetPasswordStr.equals("1");
		
		SdkSettings.loggedIn = true;
		SdkSettings.guest = false;

		AccountCache.saveEntry(context, SdkSettings.userName, SdkSettings.autoLoginSign);

		saveAccountState();

		// Only "1" marks the account as owner, which selects the contact-upload path in
		// handleResponse.
		String owner = packetParser.getString("IsOwner");
		if (owner != null && owner.equals("1")) {
			this.isOwner = true;
		}		
		
		String accountName = packetParser.getString("AccountName");
		
		// AccountType was parsed above, before any settings were changed.
		NdThirdAccountTypeInfo data = new NdThirdAccountTypeInfo(accountTypeValue, accountName, true);
		notifyResult(packetParser, loginResultCode, data);
		
		return 0;
	}
	
	   private void saveAccountState()
	    {
	        // Saved password and auto-login are both switched off, while the new user name, sign
	        // and SIM number are stored.
	        AccountStore.saveSavePassword(context,
	            false);

	        AccountStore.saveAutoLogin(context,
	            false);
	        
	        AccountStore.saveUserName(context, SdkSettings.userName);
	        
	        AccountStore.saveAutoLoginSign(context, SdkSettings.autoLoginSign);
	        
	        AccountStore.saveSimNum(context, DeviceInfo2.getSimNum(context));
	        
	        AccountStore.restoreSession(context);
	    }
}
