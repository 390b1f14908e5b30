/*
 * Fetches one pay-for-another order by its serial from the pay server. start records the serial,
 * registers callbacks and sends a request whose single parameter is OrderSerial. A matching
 * success callback reaches handleResponse, which validates the buffered reply and routes by packet
 * code. Code 0 builds an NdPayForAnotherOrder from the reply's JSON and delivers it, and code 2
 * also clears the logged-in flag and the session id. Other codes, transport failures (-2) and
 * empty or invalid replies (-3) finish with a null result.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPayForAnotherOrder;

import java.util.HashMap;

import org.json.JSONException;

public class PayForAnotherOrderRequest extends BaseRequest<NdPayForAnotherOrder> {
	
	private String orderSerial;
	private PacketParser response;
	/**
	 * Maps each sent request id to its ResponseData buffer; sendRequest adds the entry and
	 * cancelRequest removes it.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	private short requestType = 107;
	private int requestId;
	private RequestCallbacks requestCallBacks;
	
	
	
	/**
	 * Must run before sendRequest, which passes requestCallBacks along. Callbacks for other ids
	 * are ignored, and a nonzero error or exception code finishes with -2.
	 */
	private void registerCallbacks() {
		requestCallBacks = new RequestCallbacks();
		
		requestCallBacks.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int requestId, int responseCode) {
				if (requestId == PayForAnotherOrderRequest.this.requestId) {
					handleResponse(requestId);
				}
			}
		});
		
		requestCallBacks.setErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int requestId, int errorCode) {
				if ((errorCode != 0) && (requestId == PayForAnotherOrderRequest.this.requestId)) {
					finish(response, -2, null);
				}
			}
		});
		
		requestCallBacks.setExceptionListener(new RequestCallbacks.ExceptionListener() {
			@Override
			public void onException(int requestId, int errorCode, Exception exception) {
				if ((requestId == PayForAnotherOrderRequest.this.requestId) && (errorCode != 0)) {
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
	 * The buffer is read before cancelRequest, because that call removes its map entry.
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
				deliverResult(sequence);
				break;
			case 2:
				Logger.error(tag, "this error code is " + sequence, context);
				SdkSettings.loggedIn = false;
				SdkSettings.sessionId = null;
				finish(response, sequence, null);
				break;
			default:
				Logger.error(tag, "this error code is " + sequence, context);
				finish(response, sequence, null);
				break;
			}

		} else {
			finish(response, -3, null);
		}
		
	}
	
	
	private int sendRequest() {
		ResponseData responseData = new ResponseData();
		// The header names ServiceConstants.payServer rather than commonServer.
		requestId = NetworkManager.getInstance().send(ProtocolHelper.getInstance().buildHeader(requestType, ServiceConstants.payServer),
				buildRequestBody(), responseData, null, requestCallBacks, context);
		pendingRequests.put(requestId, responseData);
		return requestId;
	}
	
	/**
	 * If the constructor throws JSONException, the exception is printed and args stays null, so
	 * the listener can receive code 0 with a null order.
	 */
	private void deliverResult(int responseCode) {
		NdPayForAnotherOrder args = null;
		try {
			args = new NdPayForAnotherOrder(response.parseJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		 
		finish(response, responseCode, args);
		
	}
	
	
	private byte[] buildRequestBody() {
		RequestPacker requestPacker = new RequestPacker(
				(byte) 2, requestType, context);
		return requestPacker.buildPacketWithParams(buildParams());
		
	}
	
	
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		// A plain HashMap is used here, so a null serial is stored as null rather than going
		// through putWithEmptyDefault.
		final HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("OrderSerial", orderSerial);
		return parameters;
		
	}
	
	public int start(String orderSerial, Context context, NdCallbackListener<NdPayForAnotherOrder> callbackListener) {
		this.orderSerial = orderSerial;
		this.context = context;
		listener = callbackListener;
		registerCallbacks();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
	
	
}
