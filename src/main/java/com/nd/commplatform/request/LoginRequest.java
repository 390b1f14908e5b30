/*
 * Logs a user in with a name and password. start stores the credentials, registers callbacks and
 * sends one request carrying the name, the password and the channel id from ChannelIdReader. A
 * matching success callback leads to handleResponse, which parses the buffered reply and, for
 * packet code 0, runs saveLoginResult. Only when that also yields 0 are the user's fields copied
 * into SdkSettings and AccountStore, the account cached, the guest uin cleared and the contact
 * cache started. The listener gets the final code through finish with a null result; transport
 * errors give -2 and empty or invalid data -3.
 */
package com.nd.commplatform.request;

import belvivik.ChannelIdReader;

import android.content.Context;
import android.text.TextUtils;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class LoginRequest extends BaseRequest {

	private PacketParser response;
	private String userName;
	private String password;
	private RequestCallbacks requestCallBacks;
	/**
	 * Maps each sent request id to its ResponseData buffer; sendRequest adds the entry and
	 * cancelRequest removes it.
	 */
	private HashMap<Integer, ResponseData> pendingRequests;
	private final short requestType = 91;
	private boolean isOwner = false;
	private int requestId;

	public LoginRequest() {
		this.pendingRequests = new HashMap<Integer, ResponseData>();
	}

	/**
	 * Must run before sendRequest, which hands requestCallBacks to NetworkManager. Only callbacks
	 * for the current requestId act, and a nonzero error or exception code finishes with -2.
	 */
	private void registerCallbacks() {
		this.requestCallBacks = new RequestCallbacks();

		this.requestCallBacks
				.setSuccessListener(new RequestCallbacks.SuccessListener() {
					public void onSuccess(int requestId, int responseCode) {
						if (requestId == LoginRequest.this.requestId) {
							LoginRequest.this.handleResponse(requestId);
						}
					}
				});
		this.requestCallBacks
				.setErrorListener(new RequestCallbacks.ErrorListener() {
					public void onError(int requestId, int errorCode) {
						if ((errorCode != 0)
								&& (requestId == LoginRequest.this.requestId)) {
							LoginRequest.this.finish(LoginRequest.this.response,
									-2, null);
						}
					}
				});
		this.requestCallBacks
				.setExceptionListener(new RequestCallbacks.ExceptionListener() {
					public void onException(int requestId, int errorCode,
							Exception exception) {
						if ((requestId == LoginRequest.this.requestId)
								&& (errorCode != 0)) {
							LoginRequest.this.finish(LoginRequest.this.response,
									-2, null);
						}

					}
				});
	}

	/**
	 * Returns the server's ResultCode as an int. A missing field counts as 0 and a non-numeric one
	 * as 3001, so "12" returns 12 and "x" returns 3001. Only a result of 0 writes the session
	 * fields, the saved login settings and the account cache entry.
	 */
	private int saveLoginResult()
	{
		int code = 0;
		String resultCode = response.getString("ResultCode");
		if(resultCode != null)
		{
			try{
				code = Integer.parseInt(resultCode);
			}catch(Exception e)
			{
				code = 3001;
			}
		}
		
		if(code == 0)
		{
			SdkSettings.uin = response.getString("Uin");
			SdkSettings.userName = response.getString("UserName");
			SdkSettings.nickName = response.getString("NickName");
			SdkSettings.payUserName = response.getString("PayUserName");
			SdkSettings.lastUploadContactTime = response.getString("LastUploadContactTime");
			SdkSettings.autoLoginSign = response.getString("AutoLoginSign");
			SdkSettings.checkSum = response.getString("CheckSum");
			
			AccountStore.saveAutoLogin(context, false);
			AccountStore.saveSavePassword(context, false);
			AccountStore.saveUserName(context, SdkSettings.userName);
			AccountStore.saveAutoLoginSign(context, SdkSettings.autoLoginSign);
			AccountStore.saveAutoLogin(context, true);
			AccountStore.saveSavePassword(context, true);
			
			// MaxUserCount is applied only when present and not blank; otherwise the previous
			// SdkSettings.maxUserCount stays.
			String maxUserCount = response.getString("MaxUserCount");
			if(maxUserCount != null && !maxUserCount.trim().equals("".trim())){
				SdkSettings.maxUserCount = Integer.valueOf(maxUserCount);
			}
			SdkSettings.loggedIn = true;
			// Only the exact string "1" sets the owner flag; any other value leaves it as it was.
			String isOwner = response.getString("IsOwner");
			if(isOwner!=null && isOwner.equals("1")){
				this.isOwner = true;
			}
			
			// Stores the user name together with the auto-login sign just read from the reply.
			AccountCache.saveEntry(context, SdkSettings.userName, SdkSettings.autoLoginSign);
			
			SdkSettings.tokenRefreshed = false;
			GuestUinStore.clearGuestUin(this.context);
			code = 0;
		}
		return code;
	}
	
	/**
	 * The buffer is read before cancelRequest, which removes it. A packet code of 0 is not final:
	 * saveLoginResult may turn it into a nonzero ResultCode, and that value is what finish
	 * reports.
	 */
	private void handleResponse(int requestId) {
		ResponseData responseData = (ResponseData) pendingRequests
				.get(Integer.valueOf(requestId));
		cancelRequest();
		if ((responseData.getData() != null) && (responseData.getData().length != 0)) {
			this.response = new PacketParser(responseData.getData());
			if (!this.response.isValid()) {
				Logger.error(this.tag, "Invalid data!", this.context);
				finish(this.response, -3, null);
			} else {
				int sequence = this.response.getSequence();
				int resultCode = sequence;
				switch (sequence) {
				case 0:
					Logger.debug(this.tag, "success request data!", this.context);
					resultCode = saveLoginResult();
					if(resultCode == 0)
					{
						// Runs only after saveLoginResult has stored the uin that cacheUin reads.
						cacheUin();
					}
				
					finish(this.response, resultCode, null);
					
					break;
				case 2:
					Logger.error(this.tag, "this error code is " + sequence,
							this.context);
					SdkSettings.loggedIn = false;
					SdkSettings.sessionId = null;
					finish(this.response, sequence, null);
					break;
				default:
					Logger.error(this.tag, "this error code is " + sequence,
							this.context);

					finish(this.response, sequence, null);
					break;
				}

			}
		} else {
			finish(this.response, -3, null);
		}
	}

	
	private void refreshContacts() {
		NdCallbackListener callbackListener = new NdCallbackListener() {
			
	
			@Override
			public void callback(int code, Object info) {
				cacheUin();
			}
		};
		ContactUploader contactUploader = new ContactUploader();
		contactUploader.upload(true, this.context, callbackListener);
	}

	/**
	 * Does nothing when no uin is known, so ContactCache is started only with a non-empty id.
	 */
	private void cacheUin() {
		if (!TextUtils.isEmpty(SdkSettings.uin)) {
			ContactCache.getInstance().start(context, SdkSettings.uin);
		}
	}

	private void cancelRequest() {
		try {
			NetworkManager.getInstance().removeRequest(this.requestId, this.requestCallBacks);
			this.pendingRequests.remove(Integer.valueOf(this.requestId));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private int sendRequest() {
		ResponseData localResponseData = new ResponseData();
		this.requestId = NetworkManager
				.getInstance().send(
						ProtocolHelper.getInstance().buildHeader(this.requestType, ServiceConstants.commonServer), buildRequestBody(),
						localResponseData, null, this.requestCallBacks,
						this.context);
		this.pendingRequests.put(Integer.valueOf(this.requestId),
				localResponseData);
		return this.requestId;
	}

	private byte[] buildRequestBody() {
		RequestPacker localRequestPacker = new RequestPacker(
				(byte) 2, this.requestType,
				this.context);
		return localRequestPacker.buildPacketWithParams(buildParams());
	}

	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", this.context);
		EmptyValueMap<String, String> localEmptyValueMap = new EmptyValueMap<String, String>();
		localEmptyValueMap.putWithEmptyDefault("UserName", this.userName);
		localEmptyValueMap.putWithEmptyDefault("Password", this.password);
		// The channel id is read from the context each time the parameters are built.
		String channelID = ChannelIdReader.fetchChannel(this.context);
		localEmptyValueMap.putWithEmptyDefault("ChannelId", channelID);
		return localEmptyValueMap;
	}

	/**
	 * Returns the id NetworkManager assigned, which is also the id the callbacks compare against.
	 */
	public int start(String userName, String password, Context context,
			NdCallbackListener callbackListener) {
		this.userName = userName;
		this.password = password;
		this.context = context;
		this.listener = callbackListener;
		registerCallbacks();
		Logger.debug(this.tag, "begin request data!", context);
		return sendRequest();
	}

}
