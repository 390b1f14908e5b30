/*
 * Fetches the full text of one system message by id from service 422 and returns it as an
 * NdDetailSysMsgInfo. requestDetail stores the message id, registers listeners tied to the current
 * requestId and sends MsgId as the only parameter. onResponse drops the pending entry, validates
 * the reply and on code 0 runs parseDetail. Transport errors report -2 and empty or invalid
 * replies -3, with a null payload on each non-success path; code 2 also marks the session invalid
 * in SdkSettings.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdDetailSysMsgInfo;
import com.nd.commplatform.entry.NdMsgContent;

import java.util.HashMap;

public class SysMsgDetailRequest extends BaseRequest {
	
	private final short serviceId = 422;
	
	private PacketParser response;
	
	private RequestCallbacks dispatcher;
	
	/**
	 * Buffer per sent id, handed to send and looked up again in onResponse.
	 */
	private HashMap<Integer, ResponseData> pendingRequests;
	
	/**
	 * Id of the latest send; listeners act only on callbacks carrying it.
	 */
	private int requestId;
	
	/**
	 * Message id read by buildParams when the packet is built.
	 */
	private String msgId;
	
	public SysMsgDetailRequest() {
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
				// Errors with socket id 0 never reach the listener.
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
		// Cancelling first removes the pending entry whatever the outcome.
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
			parseDetail(sequence);
			break;

		case 2:
			//session失效
			Logger.error(tag, "this error code is " + sequence, context);
			// Code 2 marks the session invalid and clears its token before notifying.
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
	 * Copies MsgId from the reply and wraps Title and Content each in its own NdMsgContent; no
	 * field is checked, so a missing one passes on whatever getString returns for it.
	 */
	private void parseDetail(int sequence) {
		NdDetailSysMsgInfo msgInfo = new NdDetailSysMsgInfo();
		msgInfo.setMsgId(response.getString("MsgId"));
		
		NdMsgContent title = new NdMsgContent();
		title.setContent(response.getString("Title"));
		msgInfo.setMsgTitle(title);
		
		NdMsgContent content = new NdMsgContent();
		content.setContent(response.getString("Content"));
		msgInfo.setMsgContent(content);
		
		notifyResult(response, sequence, msgInfo);
	}
	
	private byte[] buildRequestBody() {
		RequestPacker builder = new RequestPacker((byte) 0, serviceId, context);
		return builder.buildPacketWithParams(buildParams());
	}
	
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		EmptyValueMap<String, String> params = new EmptyValueMap<String, String>();
		
		// msgId is sent exactly as given.
		params.putWithEmptyDefault("MsgId", this.msgId);
		
		return params;
	}
	
	/**
	 * msgId and context are set before sending since buildParams reads them; the return value is
	 * the id used as the pendingRequests key.
	 */
	public int requestDetail(String msgId, Context context, NdCallbackListener<NdDetailSysMsgInfo> listener) {
		this.msgId = msgId;
		this.context = context;
		this.listener = listener;
		
		initDispatcher();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
