/*
 * Sends a single Emotion string to the server under service code 9 and reports only a result code
 * to the listener. requestEmotion stores the text, context and listener, builds the callbacks, and
 * then sendRequest submits the packed parameter and keeps the reply buffer under the returned id.
 * On a matching success callback, handleResponse removes the pending entry, parses the reply and
 * delivers the sequence value with null data. Empty or invalid replies give -3, and errors or
 * exceptions on a non-zero service command id give -2.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class EmotionRequest extends BaseRequest{
	private final short serviceCode = 9;
	   
	/**
	 * Reply buffers keyed by request id; an entry exists only between submission and
	 * handleResponse.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap();

	private RequestCallbacks taskListener;
	/**
	 * Id returned by submit; callbacks carrying any other id are ignored.
	 */
	private int requestId;
	private PacketParser response;
	private String emotion;
	
	private void setupListeners(){
		taskListener = new RequestCallbacks();

		taskListener.setSuccessListener(new RequestCallbacks.SuccessListener(){
			@Override
			public void onSuccess(int requestId, int serviceCommandId){
				if(requestId==EmotionRequest.this.requestId){
					handleResponse(requestId);
				}
			}
		});

		taskListener.setErrorListener(new RequestCallbacks.ErrorListener(){
			@Override
			public void onError(int requestId, int serviceCommandId) {
				// Errors reported with service command id 0 are dropped silently.
				if( serviceCommandId != 0){
					if(requestId == EmotionRequest.this.requestId){
						deliverResult(response, -2, null);
					}
				}
			}
		});


		taskListener.setExceptionListener(new RequestCallbacks.ExceptionListener(){
			@Override
			public void onException(int requestId, int serviceCommandId, Exception exception) {
				if(requestId == EmotionRequest.this.requestId){
					if( serviceCommandId != 0){
						deliverResult(response, -2, null);
					}
				}
			}
		});
	}


	private void removePending(){
		try{
			NetworkManager.getInstance().cancelRequest(requestId,taskListener);
			pendingRequests.remove(requestId);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void handleResponse(int requestId){
		ResponseData respData= pendingRequests.get(requestId);
		// The pending entry is cancelled and removed before parsing; a failure here is only
		// printed.
		removePending();

		if (null == respData.getData() || 0 == respData.getData().length) {
			deliverResult(response, -3,null);
			return;
		}

		response = new PacketParser(respData.getData());
		if (!response.isValid()) {
			Logger.error(tag,"Invalid data!",context);
			deliverResult(response, -3,null);
			return;
		}
		int ret = response.getSequence();
		switch (ret) {
		case 0:
			Logger.debug(tag,"success request data!",context);
			break;
		case 2:
			// clear login state
			Logger.error(tag,"this error code is " + ret,context);
			// Code 2 clears the shared login flag and session user, and the code is still
			// delivered below.
			SdkSettings.loggedIn = false;
			SdkSettings.sessionUser = null;
			break;
		default:
			Logger.error(tag,"this error code is " + ret,context);
			break;
		}

		deliverResult(response, ret,null);
	}

	private int sendRequest(){

		ResponseData respData  = new ResponseData() ;
		NetworkManager ni = NetworkManager.getInstance();
		ProtocolHelper.init();
		requestId = ni.submit(ProtocolHelper.buildUrl(serviceCode,ServiceConstants.ENCODED_TYPE_V2), buildBody(), respData, null, taskListener, context);
		pendingRequests.put(requestId, respData);
		return requestId;

	}


	private byte[] buildBody() {
		return new RequestPacker((byte) 0,serviceCode,context).buildPacketWithParams(buildParams());
	}


	private HashMap<String,String> buildParams(){
		Logger.debug("TAG","Set request parameters!",context);
		EmptyValueMap<String,String> params=new EmptyValueMap<String,String>();
		
		params.putWithEmptyDefault("Emotion", emotion);
		
		return params;
	}


	public int requestEmotion(String emotion, Context context, NdCallbackListener listener) {
		this.emotion = emotion;
		this.context = context;
		this.listener = listener;
		// The listeners are rebuilt per call and must exist before submit receives them.
		this.setupListeners();
		Logger.debug(tag,"begin request data!",context);
		return sendRequest();
	}
}
