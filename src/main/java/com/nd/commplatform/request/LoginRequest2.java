/*
 * Logs a user in with a name and password. On success it fills SdkSettings from the reply, saves
 * credentials and login state, and starts the contact cache for the returned uin. start stores the
 * arguments, installs listeners filtered by requestId and posts. onResponse parses the packet
 * status, and for status 0 applyLoginResult reads a second result code carried inside the reply.
 * That inner code, not the packet status, decides success. Codes 2002, 2003 and 2006 update the
 * cached password flag for the username, failures clear the stored session, and the callback
 * receives the final code.
 */
package com.nd.commplatform.request;

import belvivik.ChannelIdReader;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class LoginRequest2 extends BaseRequest {
	
	private int requestId;
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	private RequestCallbacks listener;
	private PacketParser response;

	private String username;
	private String password;
	private boolean autoLogin;
	private boolean rememberMe;
	/**
	 * Set to true by applyLoginResult when the reply's option field is exactly "1"; nothing in
	 * this class resets it.
	 */
	private boolean showLoginTip = false; 
	
	/**
	 * The no-argument Handler constructor binds it to the Looper of the thread that creates this
	 * object, so that thread needs one.
	 */
	private Handler handler = new LoginHandler(this);
	
	private void registerListeners() {
		listener = new RequestCallbacks();
		listener.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int reqType, int sequence) {
				if (reqType == requestId) {
					LoginRequest2.this.onResponse(reqType);
				}
			}
		});
		listener.setErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int reqType, int errorCode) {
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
	
	private int applyLoginResult() {
		
		String sequenceString = response.getString(DeviceInfo2.decodeKey("AD9A8C8A938BBC909B9A"));
		// A missing field leaves seq at 0, which is treated as success; a non-numeric value
		// becomes 2001.
		int seq = 0;
		if(sequenceString != null)
		{
			try {
				seq = Integer.parseInt(sequenceString);
			}catch(Exception e)
			{
				seq = 2001;
			}
		}
		
		// Only code 0 fills SdkSettings; any other code is returned unchanged, e.g. "2002" parses
		// to 2002 and goes straight back to onResponse.
		switch (seq) {
			case 0:
				SdkSettings.uin = response.getString(DeviceInfo2.decodeKey("AA9691"));
				SdkSettings.userName = response.getString(DeviceInfo2.decodeKey("AA8C9A8DB19E929A"));
				SdkSettings.nickName = response.getString(DeviceInfo2.decodeKey("B1969C94B19E929A"));
				SdkSettings.loginName = response.getString(DeviceInfo2.decodeKey("AF9E86AA8C9A8DB19E929A"));
				SdkSettings.iconUrl = response.getString(DeviceInfo2.decodeKey("AF9790919AB18A92"));
				SdkSettings.signature = response.getString(DeviceInfo2.decodeKey("B39E8C8BAA8F93909E9BBC90918B9E9C8BAB96929A"));
				SdkSettings.password = response.getString(DeviceInfo2.decodeKey("BEE191FFC0EFF2EDB377AB5E7E"));
				          
				String strType = response.getString(DeviceInfo2.decodeKey("B29E87AA8C9A8DBC908A918B"));
				if(strType!=null&&!strType.trim().equals("".trim()))
				{
					SdkSettings.accountType=Integer.valueOf(strType); 
				}
				SdkSettings.accountId = response.getString(DeviceInfo2.decodeKey("AC9A8C8C969091B69B"));
				
				SdkSettings.region = response.getString(DeviceInfo2.decodeKey("BC979A9C94AC8A92"));
				SdkSettings.hasAccount = true;
				SdkSettings.loggedIn = true;
				
				String value = response.getString(DeviceInfo2.decodeKey("B68CBB9A9D8A98"));
				// rememberMe is only ever set true here; a value other than "1" leaves the
				// previous setting in place.
				if (value != null)
				{
					if (value.trim().equals("1"))
					{
						SdkSettings.rememberMe = true;
					}
				}
				// Runs after the user name and password are copied from the reply, so the cache
				// and saved state use the server's values, not the start arguments.
				AccountCache.saveEntry(context, SdkSettings.userName, SdkSettings.password);
				saveLoginState();
				String optionValue = response.getString(DeviceInfo2.decodeKey("B68CB088919A8D"));
				if(optionValue!=null && optionValue.equals("1"))
					showLoginTip = true;
				
				SdkSettings.guest = false;
				// A successful account login ends guest mode and drops the stored guest uin.
				GuestUinStore.clearGuestUin(context);
				seq = 0;
				break;
				
			default:
				break;
		}
		
		return seq;
	}
	
	private void onResponse(int reqType) {
		ResponseData responseData = pendingRequests.get(reqType);
		cancelRequest();
		outter:
		do {
			if (responseData.getData() == null || responseData.getData().length == 0) {
				notifyResult(response, -3, null);
				break outter;
			}
			
			response = new PacketParser(responseData.getData());
			if (!response.isValid()) 
			{
				Logger.error(tag, "Invalid data!", context);
				notifyResult(response, -3, null);
				break outter;
			}
			
			int sequence = response.getSequence();
			switch(sequence)
			{
				case 0:
					Logger.info(tag, "success request data!", context);
					// The inner code replaces the packet status, so the checks below and the
					// callback see it.
					sequence = applyLoginResult();
					if (sequence != 0)
					{
						if (sequence == 2002 || sequence == 2003 || sequence == 2006)
						{
							// For 2002 the username's cached entry is marked password-saved; for
							// 2003 and 2006 it is unmarked.
							AccountCache.setPasswordSaved(context, username, sequence==2002);
						}
						AccountStore.clearSession(context);
						break;
					}
					
					// Only a full success starts the contact cache, and only when the reply
					// supplied a uin.
					notifySessionService();
					break;
				case 2:
					Logger.error(tag, "this error code is " + sequence, context);
		    		SdkSettings.loggedIn = false;
		    		SdkSettings.accountId = null;
		    		break;
				
		  		default:
		  			Logger.error(tag, "this error code is " + sequence, context);
		  			
		  			// Any packet status other than 0 or 2 clears the stored session.
		  			AccountStore.clearSession(context);
		  			break;
			}
			
			// Runs for every path, so a packet status of 2002, 2003 or 2006 from the default
			// branch also updates the cached flag.
			if(sequence == 2002 || sequence == 2003 || sequence == 2006) {
				AccountCache.setPasswordSaved(context, username, sequence==2002);
			}
			notifyResult(response, sequence, null);
		} while(false);
	}

	/**
	 * 保存登录信息
	 */
	private void saveLoginState() {
		// Uses the rememberMe passed to start, while buildParams sends the global
		// SdkSettings.rememberMe.
		AccountStore.saveSavePassword(context, rememberMe);
		AccountStore.saveAutoLogin(context, true);
		AccountStore.saveUserName(context, SdkSettings.userName);
		// The auto-login sign stored is the password value read from the server's reply.
		AccountStore.saveAutoLoginSign(context, SdkSettings.password);
		
		AccountStore.saveDeviceId(context, DeviceInfo2.getDeviceId(context));
		
	}
	
	
	/**
	 * Uploads contacts, then starts the contact cache from the callback whatever code the upload
	 * reports; LoginHandler calls it for each message.
	 */
	final void onRefreshDelay() {
		NdCallbackListener callback  = new NdCallbackListener() {
			
			@Override
			public void callback(int code, Object t) {
				notifySessionService();
			}
		};
		new ContactUploader().upload(true, context, callback);
	}
	
	private void notifySessionService() {
		// TextUtils.isEmpty covers both null and "", so no cache is started without a uin.
		if( ! TextUtils.isEmpty(SdkSettings.uin)) {
			ContactCache.getInstance().start(context, SdkSettings.uin);
		}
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
		String url = ProtocolHelper.buildUrl(2, ProtocolConfig.encodedValue);
		byte[] requestBody = buildRequestBody();
		requestId = networkManager.post(url, requestBody, responseData, null, 
				listener, context);
		
		pendingRequests.put(requestId, responseData);
		return requestId;
	}
	
	private byte[] buildRequestBody() {

		RequestPacker requestPacker = new RequestPacker((byte)0x02, 
				(short) 2, context);
		HashMap<String, String> params = buildParams();
		
		return requestPacker.buildPacketWithParams(params);
	}
	
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		// A plain HashMap, unlike the other requests, so a null username or password is stored as
		// null.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(DeviceInfo2.decodeKey("AA8C9A8DB19E929A"), username);
		
		String nameMD5 =AccountStore.getUserName(context);
		
		// Every branch sends the password; only the flag differs: "1" when the stored user name
		// equals the password string or autoLogin is set, "0" otherwise. For example, autoLogin
		// false with a non-matching stored name sends "0".
		if(nameMD5 != null && nameMD5.equals(password)){
			params.put(DeviceInfo2.decodeKey("AFAF663D55347A6A"), password);
    		params.put(DeviceInfo2.decodeKey("BE8A8B90B390989691"), "1");
		}else if(autoLogin) {
    		params.put(DeviceInfo2.decodeKey("AFAF663D55347A6A"), password);
    		params.put(DeviceInfo2.decodeKey("BE8A8B90B390989691"), "1");
    	} else {
    		params.put(DeviceInfo2.decodeKey("AFAF663D55347A6A"), password);
    		params.put(DeviceInfo2.decodeKey("BE8A8B90B390989691"), "0");
    	}
		
		params.put(DeviceInfo2.decodeKey("BC979E91919A93B69B"), ChannelIdReader.fetchChannel(context));
		// Reads the global rememberMe flag rather than the value given to start.
		params.put(DeviceInfo2.decodeKey("B68CBB9A9D8A98"),SdkSettings.rememberMe?"1":"0");
		
		return params;
	}
	
	public int start(String username, String password, boolean autoLogin,
			boolean rememberMe, Context context, NdCallbackListener callback) {
		this.username = username;
		this.password = password;
		this.autoLogin = autoLogin;
		this.rememberMe = rememberMe;
		this.context = context;
		super.listener = callback;
		
		registerListeners();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
	
}
