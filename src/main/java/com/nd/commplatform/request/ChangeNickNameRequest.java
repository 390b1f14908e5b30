/*
 * Sends a nickname-change request and reports the server's answer to the caller's callback. start
 * stores the nickname, context and callback. It then builds id-filtered listeners and posts the
 * packed body, keeping the ResponseData under the returned request id. When the success callback
 * arrives, onResponse takes that buffer, cancels the request, parses the reply and updates
 * SdkSettings before notifying. Network errors and exceptions with a nonzero code report -2, and
 * empty or unparseable replies report -3.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class ChangeNickNameRequest extends BaseRequest {
	
	private int requestId;
	/**
	 * Maps each posted request id to the ResponseData the network layer fills; an entry lives from
	 * sendRequest until cancelRequest removes it.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	private RequestCallbacks listener;
	private PacketParser response;
	
	private String nickName;
	
	private void registerListeners() {
		listener = new RequestCallbacks();
		listener.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int reqType, int sequence) {
				// Only callbacks carrying the id of the request this object posted are handled;
				// any other id is ignored.
				if (reqType == requestId) {
					ChangeNickNameRequest.this.onResponse(reqType);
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
	
	private void cancelRequest() {
		try {
			NetworkManager.getInstance().cancel(requestId, listener);
			pendingRequests.remove(requestId);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}

	private void onResponse(int reqType) {
		// The buffer is fetched before cancelRequest removes its map entry, so the local variable
		// stays the only handle to the reply.
		ResponseData responseData = pendingRequests.get(reqType);
		cancelRequest();
		// The do/while(false) lets each failure path break out after its single notifyResult.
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
					Logger.info(tag, "success request data!", context);
					// Only status 0 commits the requested nickname to SdkSettings; status 2
					// instead clears the login flag and account id.
					SdkSettings.nickName=nickName;
					break;
				case 2:
					Logger.error(tag, "this error code is " + sequence, context);
					SdkSettings.loggedIn = false;
		    		SdkSettings.accountId = null;
		    		break;
		  		default:
		  			Logger.error(tag, "this error code is " + sequence, context);
		  			break;
			}
			// Every parsed status, including 0 and 2, reaches the callback here, with no extra
			// data.
			notifyResult(response, sequence, null);
		} while(false);
	}

	private int sendRequest() {
		ResponseData responseData = new ResponseData();
		NetworkManager networkManager = NetworkManager.getInstance();
		
		ProtocolHelper.init();
		String url = ProtocolHelper.buildUrl(4, ProtocolConfig.encodedValue);
		byte[] requestBody = buildRequestBody();
		requestId = networkManager.post(url, requestBody, responseData, null, 
				listener, context);
		
		pendingRequests.put(requestId, responseData);
		return requestId;
	}
	
	private byte[] buildRequestBody() {
		RequestPacker requestPacker = new RequestPacker((byte)0x00, 
				(short) 4, context);
		HashMap<String, String> params = buildParams();
		
		return requestPacker.buildPacketWithParams(params);
	}
	
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		EmptyValueMap<String, String> params = new EmptyValueMap<String, String>();
		params.putWithEmptyDefault("NickName", nickName);
		
		return params;
	}
	
	public int start(String nickName, Context context, NdCallbackListener callback)
	{
		this.nickName = nickName;
		this.context = context;
		super.listener = callback;
		
		// Listeners must exist before sendRequest, because post is handed this listener object.
		registerListeners();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
