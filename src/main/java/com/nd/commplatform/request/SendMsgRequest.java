/*
 * Sends a text message to a friend through service 411 and returns the message id found in the
 * reply. sendMessage stores the friend uin and content, registers listeners that react only to the
 * current requestId and sends both values as parameters. onResponse drops the pending entry,
 * validates the reply and on code 0 hands the MsgId string to the listener via parseMsgId.
 * Transport errors report -2 and empty or invalid replies -3 with a null payload; code 2 also
 * clears the session in SdkSettings.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class SendMsgRequest extends BaseRequest {
	
	private final short serviceId = 411;
	
	private PacketParser response;
	
	private RequestCallbacks dispatcher;

	/**
	 * Buffer per sent id, handed to send and read back in onResponse.
	 */
	private HashMap<Integer, ResponseData> pendingRequests;
	
	/**
	 * Id of the latest send; listeners compare each callback's seq against it.
	 */
	private int requestId;
	
	private String friendUin;
	
	private String content;
	
	public SendMsgRequest() {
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
				// Errors with socket id 0 are ignored and never reach the listener.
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
		// Cancelling before inspection removes the pending entry on every path below.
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
			parseMsgId(sequence);
			break;

		case 2:
			//session失效
			Logger.error(tag, "this error code is " + sequence, context);
			// Code 2 marks the session invalid and drops its token before notifying.
			SdkSettings.sessionValid = false;
			SdkSettings.sessionToken = null;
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
		// ProtocolHelper is initialised before buildKey builds the key from serviceId.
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
	 * The MsgId text is forwarded as returned, with no blank check, together with code 0.
	 */
	private void parseMsgId(int sequence) {
		String msgId = response.getString("MsgId");
		notifyResult(response, sequence, msgId);
	}
	
	private byte[] buildRequestBody() {
		RequestPacker builder = new RequestPacker((byte) 0, serviceId, context);
		return builder.buildPacketWithParams(buildParams());
	}
	
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		EmptyValueMap<String, String> params = new EmptyValueMap<String, String>();
		
		// FriendUin and Content are sent exactly as the caller supplied them.
		params.putWithEmptyDefault("FriendUin", this.friendUin);
		params.putWithEmptyDefault("Content", this.content);
		
		return params;
	}
	
	/**
	 * Arguments are set before sending because buildParams reads them; the returned id is the key
	 * under which the buffer waits in pendingRequests.
	 */
	public int sendMessage(String friendUin, String content, Context context, NdCallbackListener listener) {
		this.friendUin = friendUin;
		this.content = content;
		this.context = context;
		this.listener = listener;
		
		initDispatcher();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
