/*
 * Registers the device with the server under service code 97, sending its IMEI, a fixed platform
 * and platform version, and the channel id read by ChannelIdReader. sendRegister stores the
 * context and listener, builds the callbacks and submits the request; the reply buffer is filed
 * under the returned id until handleResponse collects it. The listener receives only a result code
 * with null data: the server's sequence value, -3 for an empty or invalid reply, or -2 for an
 * error or exception on a non-zero service command id. Code 2 also clears the shared login state.
 */
package com.nd.commplatform.request;

import belvivik.ChannelIdReader;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class DeviceRegisterRequest extends BaseRequest{
	private final short serviceCode = 97;
	   
	/**
	 * Reply buffers keyed by request id, filled by the network layer and removed once handled.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap();

	private RequestCallbacks taskListener;
	/**
	 * Latest submitted id; the listeners act only on callbacks carrying this id.
	 */
	private int requestId;
	private PacketParser response;
	
	private void setupListeners(){
		taskListener = new RequestCallbacks();

		taskListener.setSuccessListener(new RequestCallbacks.SuccessListener(){
			@Override
			public void onSuccess(int requestId, int serviceCommandId){

				if(requestId==DeviceRegisterRequest.this.requestId){
					handleResponse(requestId);
				}
			}
		});

		taskListener.setErrorListener(new RequestCallbacks.ErrorListener(){
			@Override
			public void onError(int requestId, int serviceCommandId) {
				// Errors with service command id 0 return early without notifying the listener.
				if( serviceCommandId == 0)return;
				if(requestId == DeviceRegisterRequest.this.requestId){
					deliverResult(response, -2, null);
				}
			}
		});


		taskListener.setExceptionListener(new RequestCallbacks.ExceptionListener(){
			@Override
			public void onException(int requestId, int serviceCommandId, Exception exception) {
				if(requestId == DeviceRegisterRequest.this.requestId && serviceCommandId != 0){
					deliverResult(response, -2, null);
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
		// Forgets and cancels the pending entry first; exceptions from this are printed and do not
		// stop delivery.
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
			SdkSettings.loggedIn = false;
			SdkSettings.sessionUser = null;
			break;
		default:
			Logger.error(tag,"this error code is " + ret,context);
			break;
		}

		// Every parsed reply, success or not, ends here with null data, so the listener tells
		// outcomes apart by the code alone.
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
	
		params.putWithEmptyDefault("IMEI", DeviceInfo2.getImei(context));
		String platform = "8"; 
		params.putWithEmptyDefault("Platform", platform);
				
		// The platform version is a constant sent on every registration, independent of the host
		// app.
		String platformVersion = "3.2.1.2"; 
		params.putWithEmptyDefault("PlatformVersion", platformVersion);
		
		String channelId = ChannelIdReader.fetchChannel(context);
		
		params.putWithEmptyDefault("ChannelId", channelId);
		return params;
	}

	@SuppressWarnings("rawtypes")
	public int sendRegister(Context context, NdCallbackListener listener) {
		this.context = context;
		this.listener = listener;
		// Callbacks must be built before sendRequest, because submit receives taskListener.
		this.setupListeners();
		Logger.debug(tag,"begin request data!",context);
		return sendRequest();
	}
}
