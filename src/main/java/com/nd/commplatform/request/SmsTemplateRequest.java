/*
 * Asks service 407 to apply an SMS template, chosen by number, with caller-supplied parameter
 * values. The body is a UTF-8 JSON document built in buildParamBytes and packed through
 * buildPacketWithBody. requestTemplate stores the arguments, registers listeners tied to the
 * current requestId and sends. onResponse drops the pending entry and maps the reply's result
 * code, passing a null payload in every case: -2 for transport errors, -3 for empty or invalid
 * replies.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.TextUtils;

import com.nd.commplatform.NdCallbackListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsTemplateRequest extends BaseRequest {
	
	private final short serviceId = 407;
	
	private PacketParser response;
	
	private RequestCallbacks dispatcher;
	
	/**
	 * Buffer per sent id, read back in onResponse.
	 */
	private HashMap<Integer, ResponseData> pendingRequests;
	
	/**
	 * Id of the latest send; callbacks with a different seq are ignored.
	 */
	private int requestId;
	
	private int templateId;
	
	/**
	 * Caller's template values; must be non-null, since buildParamBytes iterates it and a
	 * NullPointerException there is not caught.
	 */
	private HashMap<String, String> params;
	
	public SmsTemplateRequest() {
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
				// Socket id 0 errors are dropped without a callback.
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
		// Pending entry is removed before the reply is checked.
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
			// Code 2 marks the session invalid and clears its token in SdkSettings.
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
	
	private byte[] buildRequestBody() {
		// RequestPacker gets 1 as its first argument and the prebuilt JSON bytes as the body
		// rather than a parameter map.
		RequestPacker builder = new RequestPacker((byte) 1, serviceId, context);
		return builder.buildPacketWithBody(buildParamBytes());
	}
	
	/**
	 * Produces {"TemplateId":id,"ParamList":{...}}, leaving out entries whose key or value is null
	 * or empty, e.g. templateId 7 with {"code":"1234","name":""} gives
	 * {"TemplateId":7,"ParamList":{"code":"1234"}}.
	 */
	private byte[] buildParamBytes() {
		Logger.debug("TAG", "Set request parameters!", context);
		try {
			JSONObject object = new JSONObject();
			object.put("TemplateId", this.templateId);
			
			JSONObject item = new JSONObject();
			Set<Map.Entry<String, String>> entrySet = params.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				if(!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
					item.put(entry.getKey(), entry.getValue());
				}
			}
			object.put("ParamList", item);
			
			String content = object.toString();
			if(content.length() > 0) {
				return content.getBytes("utf-8");
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (UnsupportedEncodingException ue) {
			ue.printStackTrace();
		}
		
		return new byte[0];
	}
	
	/**
	 * Arguments are stored before initDispatcher and sendRequest because buildParamBytes reads
	 * templateId and params while packing.
	 */
	public int requestTemplate(Context context, int templateId, HashMap<String, String> params, NdCallbackListener listener) {
		this.context = context;
		this.templateId = templateId;
		this.params = params;
		this.listener = listener;
		
		initDispatcher();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
