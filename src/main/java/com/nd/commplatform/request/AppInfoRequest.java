/*
 * Fetches application info for one app id from service 406 over the shared NetworkManager and
 * reports the outcome through the inherited notifyResult. requestAppInfo stores the arguments,
 * wires a fresh RequestCallbacks whose listeners react only to the current requestId, then sends.
 * The success listener leads to onResponse, which drops the pending entry, checks the reply and
 * maps its result code. Transport failures report -2 and empty or invalid replies -3, and every
 * callback in this class passes a null payload.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class AppInfoRequest extends BaseRequest {
	
	/**
	 * Service number given both to ProtocolHelper.buildKey and to RequestPacker.
	 */
	private final short serviceId = 406;
	
	private PacketParser response;
	
	private RequestCallbacks dispatcher;
	
	/**
	 * Maps each id returned by send to the ResponseData buffer handed to that send; onResponse
	 * reads it back under the same id.
	 */
	private HashMap<Integer, ResponseData> pendingRequests;
	
	/**
	 * Id of the most recent send; every listener ignores callbacks whose seq differs, so after a
	 * second call on the same object replies to the first go unhandled.
	 */
	private int requestId;
	
	private int appId;
	
	public AppInfoRequest() {
		pendingRequests = new HashMap<Integer, ResponseData>();
	}
	
	private void initDispatcher() {
		dispatcher = new RequestCallbacks();
		
		dispatcher.addSuccessListener(new RequestCallbacks.SuccessListener() {
			
			@Override
			public void onSuccess(int seq, int socketId) {
				if (seq == requestId) {
					onResponse(seq);
				}
			}
		});
		
		dispatcher.addErrorListener(new RequestCallbacks.ErrorListener() {
			
			@Override
			public void onError(int seq, int socketId) {
				// Errors reported with socket id 0 are dropped with no callback to the listener.
				if(socketId == 0) {
					return;
				}
				
				if (seq == requestId) {
					// response is the parser of the last handled reply, or null when none has been
					// parsed yet.
					notifyResult(response, -2, null);
				}
			}
		});
		
		dispatcher.addExceptionListener(new RequestCallbacks.ExceptionListener() {
			
			@Override
			public void onException(int seq, int socketId,Exception e) {
				if (seq == requestId) {
					if (socketId == 0) {
						return;
					}
					notifyResult(response, -2, null);
				}
			}
		});
	}
	
	/**
	 * Unregisters the request from NetworkManager and removes its buffer; any exception is only
	 * printed, so the caller carries on either way.
	 */
	private void cancelPending() {
		try {
			NetworkManager.getInstance().cancelRequest(requestId, dispatcher);
			pendingRequests.remove(requestId);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	private void onResponse(int seq) {
		ResponseData data = pendingRequests.get(seq);
		// Cancelling happens before the reply is inspected, so the pending entry is gone on every
		// outcome below; the local data reference still holds the bytes.
		cancelPending();
		
		if (data.getData() == null || data.getData().length == 0) {
			notifyResult(response, -3, null);
			return;
		}
		
		response = new PacketParser(data.getData());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			notifyResult(response, -3, null);
			return;
		}
		
		int sequence = response.getSequence();
		switch (sequence) {
		case 0:
			//返回成功
			Logger.debug(tag, "success request data!", context);
			notifyResult(response, sequence, null);
			break;

		case 2:
			//session失效
			Logger.error(tag, "this error code is " + sequence, context);
			// Result code 2 marks the session invalid and clears its token in SdkSettings before
			// the listener is told.
			SdkSettings.sessionValid = false;
			SdkSettings.sessionToken = null;
			notifyResult(response, sequence, null);
			break;
			
		// These codes take the same path as the default branch, e.g. a reply with code 406001 is
		// logged and forwarded as 406001 with a null payload.
		case 406001:
		case 406002:
			Logger.error(tag, "this error code is " + sequence, context);
			notifyResult(response, sequence, null);
			break;
			
		default:
			//其他错误
			Logger.error(tag, "this error code is " + sequence, context);
			notifyResult(response, sequence, null);
			break;
		}
	}
	
	private int sendRequest() {
		ResponseData data = new ResponseData();
		NetworkManager networkManager = NetworkManager.getInstance();
		// ProtocolHelper is initialised before buildKey combines serviceId with
		// ServiceConstants.encodedValueH.
		ProtocolHelper.init();
		requestId = networkManager.send(
				ProtocolHelper.buildKey((int)serviceId, ServiceConstants.encodedValueH),
				buildRequestBody(),
				data,
				null,
				dispatcher,
				context) ;
		// The buffer is keyed by the id the send returned, which is also what the caller gets
		// back.
		pendingRequests.put(requestId, data);
		return requestId;
	}
	
	private byte[] buildRequestBody() {
		RequestPacker builder = new RequestPacker((byte) 0, serviceId, context);
		return builder.buildPacketWithParams(buildParams());
	}
	
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		EmptyValueMap<String, String> params = new EmptyValueMap<String, String>();
		
		// appId goes out as decimal text, e.g. 1024 becomes "1024".
		params.putWithEmptyDefault("AppId", String.valueOf(this.appId));
		
		return params;
	}
	
	/**
	 * Fields must be set before initDispatcher and sendRequest, because buildParams reads appId
	 * and context while the packet is built.
	 */
	public int requestAppInfo(int appId, Context context, NdCallbackListener listener) {
		this.appId = appId;
		this.context = context;
		this.listener = listener;
		
		initDispatcher();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
