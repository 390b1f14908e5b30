/*
 * Asks service 405 for the number of new messages and new system messages and delivers them as a
 * two-element int array. requestNewMsgCount sets the context and listener, registers listeners
 * tied to the current requestId and sends a packet without parameters. A success callback goes
 * through onResponse, which drops the pending entry, checks the reply and on code 0 runs
 * parseCounts. Transport errors report -2 and empty or invalid replies -3, both with a null
 * payload.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class NewMsgCountRequest extends BaseRequest {
	
	private final short serviceId = 405;
	
	private PacketParser response;
	
	private RequestCallbacks dispatcher;
	
	/**
	 * Buffer per sent id, filled through send and read by onResponse.
	 */
	private HashMap<Integer, ResponseData> pendingRequests;
	
	/**
	 * Id of the latest send; callbacks with another seq are ignored.
	 */
	private int requestId;
	
	public NewMsgCountRequest() {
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
				// Socket id 0 errors are dropped without telling the listener.
				if(socketId == 0) {
					return;
				}
				
				if (seq == requestId) {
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
		// The pending entry is removed before any check, so it is gone on every outcome.
		cancelPending();
		
		if (data.getData() == null || data.getData().length == 0) {
			notifyResult(response, -3, null);
			return;
		}
		
		this.response = new PacketParser(data.getData());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			notifyResult(response, -3, null);
			return;
		}
		
		int sequence = response.getSequence();
		switch (sequence) {
		case 0:
			//返回成功
			parseCounts(sequence);
			Logger.debug(tag, "success request data!", context);
			break;

		case 2:
			//session失效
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
		ProtocolHelper.init();
		requestId = networkManager.send(
				ProtocolHelper.buildKey((int)serviceId, ServiceConstants.encodedValueH),
				buildRequestBody(),
				data,
				null,
				dispatcher,
				context) ;
		pendingRequests.put(requestId, data);
		return requestId;
	}
	
	/**
	 * Index 0 holds NewMsgCount and index 1 NewSysMsgCount; null or blank values become 0, e.g.
	 * "5" and a missing system count give {5, 0}. Non-numeric text makes Integer.parseInt throw
	 * NumberFormatException before the listener is called.
	 */
	private void parseCounts(int sequence) {
		String result1 = response.getString("NewMsgCount");
		if(result1 == null || result1.trim().equals("".trim())) {
			result1 = "0";
		}
		
		String result2 = response.getString("NewSysMsgCount");
		if(result2 == null || result2.trim().equals("".trim())) {
			result2 = "0";
		}
		
		int[] counts = new int[2];
		counts[0] = Integer.parseInt(result1);
		counts[1] = Integer.parseInt(result2);
		
		notifyResult(response, sequence, counts);
	}
	
	private byte[] buildRequestBody() {
		RequestPacker builder = new RequestPacker((byte) 0, serviceId, context);
		// No parameter map is built for this service; buildPacket is called without one.
		return builder.buildPacket();
	}
	
	/**
	 * The listener type matches the int[] counts payload passed on success.
	 */
	public int requestNewMsgCount(Context context, NdCallbackListener<int[]> listener) {
		this.context = context;
		this.listener = listener;
		
		initDispatcher();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
