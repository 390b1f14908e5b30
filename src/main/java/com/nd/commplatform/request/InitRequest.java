/*
 * Sends a parameterless init request and forwards the server's status to the callback. start
 * stores the context and callback, registers listeners that react only to this object's requestId,
 * and posts an empty packet. The success callback leads to onResponse, which takes the stored
 * ResponseData, cancels the request and parses the reply. Status 2 also clears the login state,
 * and transport failures with a nonzero code report -2.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class InitRequest extends BaseRequest {

	private int requestId;
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	private RequestCallbacks listener;
	private PacketParser response;
	
	/**
	 * The one code is used both for the URL and as the packet header's short value.
	 */
	private final short resultCode = 100;
	
	private void registerListeners() {
		listener = new RequestCallbacks();
		listener.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int reqType, int sequence) {
				if (reqType == requestId) {
					InitRequest.this.onResponse(reqType);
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
		ResponseData responseData = pendingRequests.get(reqType);
		cancelRequest();
		do {
			// An empty or missing body reports -3 with the still-unset response, which is null on
			// a first reply.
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
			// All parsed statuses are reported; only 2 has a side effect, clearing loggedIn and
			// accountId.
			notifyResult(response, sequence, null);
		} while(false);
	}
	
	private int sendRequest() {
		ResponseData responseData = new ResponseData();
		NetworkManager networkManager = NetworkManager.getInstance();
		
		ProtocolHelper.init();
		String url = ProtocolHelper.buildUrl(resultCode, ProtocolConfig.encodedValue);
		byte[] requestBody = buildRequestBody();
		requestId = networkManager.post(url, requestBody, responseData, null, 
				listener, context);
		
		pendingRequests.put(requestId, responseData);
		return requestId;
	}
	
	private byte[] buildRequestBody() {
		RequestPacker requestPacker = new RequestPacker((byte)0x00, 
				(short) resultCode, context);
		
		// Unlike the other requests, the body is built with buildPacket and carries no parameter
		// map.
		return requestPacker.buildPacket();
	}

	public int start(Context context, NdCallbackListener callback) {
		this.context = context;
		super.listener = callback;
		
		registerListeners();
		Logger.info(tag, "begin request data!", context);
		// Returns the id assigned by post, the same value the listeners compare against.
		return sendRequest();
	}
	
}
