/*
 * Sends a phone number to the common server and reports only the outcome code. start stores the
 * number, registers callbacks and sends one request with the PhoneNum parameter; the matching
 * success callback hands the buffered reply to handleResponse. Each valid packet ends in a single
 * finish call with its sequence code and a null result, code 2 first clearing the session id and
 * the logged-in flag. Transport errors give -2 and empty or invalid replies -3.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class PhoneNumRequest extends BaseRequest<Object> {
	
	private PacketParser response;
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	private short requestType = 96;
	private int requestId;
	private RequestCallbacks requestCallBacks;
	private String phoneNum;
	
	/**
	 * Must run before sendRequest. Only callbacks for the current requestId act, and a nonzero
	 * error or exception code finishes with -2.
	 */
	private void registerCallbacks() {
		requestCallBacks = new RequestCallbacks();
		
		requestCallBacks.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int requestId, int responseCode) {
				if (requestId == PhoneNumRequest.this.requestId) {
					handleResponse(requestId);
				}
			}
		});
		
		requestCallBacks.setErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int requestId, int errorCode) {
				if ((errorCode != 0) && (requestId == PhoneNumRequest.this.requestId)) {
					finish(response, -2, null);
				}
			}
		});
		
		requestCallBacks.setExceptionListener(new RequestCallbacks.ExceptionListener() {
			@Override
			public void onException(int requestId, int errorCode, Exception exception) {
				if ((requestId == PhoneNumRequest.this.requestId) && (errorCode != 0)) {
					finish(response, -2, null);
				}
			}
		});	
		
	}
	
	private void cancelRequest() {
		try {
			NetworkManager.getInstance().removeRequest(this.requestId, requestCallBacks);
			pendingRequests.remove(this.requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * The buffer is read before cancelRequest removes it. The switch only logs or clears state;
	 * the finish after it runs for every valid code, so a new case needs no finish call of its
	 * own.
	 */
	private void handleResponse(int requestId) {
		ResponseData responseData = pendingRequests.get(requestId);
		cancelRequest();
		if ((responseData.getData() != null) && (responseData.getData().length != 0)) {
			response = new PacketParser(responseData.getData());
			if (!response.isValid()) {
				Logger.error(tag, "Invalid data!", context);
				finish(response, -3, null);
				return;
			}
			int sequence = response.getSequence();
			switch (sequence) {
			case 0:
				Logger.debug(tag, "success request data!", context);

				break;
			case 2:
				Logger.error(tag, "this error code is " + sequence, context);
				SdkSettings.sessionId = null;
				SdkSettings.loggedIn = false;

				break;
			default:
				Logger.error(tag, "this error code is " + sequence, context);

				break;

			}
			finish(response, sequence, null);
		} else {
			finish(response, -3, null);
		}
	}
	
	/**
	 * The returned id becomes requestId and keys the buffer that handleResponse later reads.
	 */
	private int sendRequest() {
		ResponseData responseData = new ResponseData();
		requestId = NetworkManager.getInstance().send(ProtocolHelper.getInstance().buildHeader(requestType, ServiceConstants.commonServer),
				buildRequestBody(), responseData, null, requestCallBacks, context);
		pendingRequests.put(requestId, responseData);
		return requestId;
	}
	
	

	private byte[] buildRequestBody() {
		RequestPacker requestPacker = new RequestPacker(
				(byte) 2, requestType, context);
		return requestPacker.buildPacketWithParams(buildParams());
		
	}
	
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		final HashMap<String, String> parameters = new HashMap<String, String>();

		// A null phoneNum is stored as null in this plain HashMap.
		parameters.put("PhoneNum", phoneNum);
		return parameters;
		
	}
	

	/**
	 * Returns the id NetworkManager assigned, which the callbacks match against.
	 */
	public int start(String phoneNum, Context context,
			NdCallbackListener<Object> callbackListener) {
		this.phoneNum = phoneNum;
		this.context = context;
		listener = callbackListener;
		registerCallbacks();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
	
	

}
