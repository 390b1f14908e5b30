/*
 * Fetches an application icon from the server under service code 14 and hands an NdIcon to the
 * caller's listener. requestIcon stores the app id, checksum, context and listener, builds a fresh
 * RequestCallbacks through setupListeners, and then sendRequest submits the packed parameters and
 * files the reply buffer under the returned request id. When the network layer reports success for
 * that id, handleResponse takes the buffer, cancels and forgets the pending entry, parses the
 * packet and passes its sequence value to buildIconResult. An error or exception for that id
 * becomes result code -2, and an empty or unparseable reply becomes -3.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;

import java.util.HashMap;

public class AppIconRequest extends BaseRequest{
	private final short serviceCode = 14;
	   
	/**
	 * Maps each submitted request id to the buffer the network layer fills with the reply;
	 * handleResponse reads the buffer and removePending drops the entry.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap();

	private RequestCallbacks taskListener;
	/**
	 * Id of the latest submission; each listener compares against it so callbacks carrying another
	 * id are ignored.
	 */
	private int requestId;
	private PacketParser response;
	private String appId;
	private String checkSum;
	
	private void setupListeners(){
		taskListener = new RequestCallbacks();

		taskListener.setSuccessListener(new RequestCallbacks.SuccessListener(){
			@Override
			public void onSuccess(int requestId, int serviceCommandId){
				if(requestId==AppIconRequest.this.requestId){
					handleResponse(requestId);
				}
			}
		});

		taskListener.setErrorListener(new RequestCallbacks.ErrorListener(){
			@Override
			public void onError(int requestId, int serviceCommandId) {
				// Errors reported with a service command id of 0 produce no callback at all.
				if( serviceCommandId != 0){
					if(requestId == AppIconRequest.this.requestId){
						// response is the field, so it stays null unless this instance parsed an
						// earlier reply.
						deliverResult(response, -2, null);
					}
				}
			}
		});


		taskListener.setExceptionListener(new RequestCallbacks.ExceptionListener(){
			@Override
			public void onException(int requestId, int serviceCommandId, Exception exception) {
				if(requestId == AppIconRequest.this.requestId){
					if( serviceCommandId != 0){
						deliverResult(response, -2, null);
					}
				}
			}
		});
	}


	private void removePending(){
		try{
			// Uses the field requestId, which equals the success id here because the success
			// listener only calls handleResponse when they match; failures are printed and
			// swallowed so delivery continues.
			NetworkManager.getInstance().cancelRequest(requestId,taskListener);
			pendingRequests.remove(requestId);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void handleResponse(int requestId){
		ResponseData respData= pendingRequests.get(requestId);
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
		// The packet's sequence value acts as the server result code: 0 is success, and 2 also
		// clears the shared login state.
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

		// Every code, not just 0, goes through buildIconResult, so on failure the listener still
		// gets an icon, with no image and no checksum.
		buildIconResult(ret);
	}

	private int sendRequest(){

		ResponseData respData  = new ResponseData() ;
		NetworkManager ni = NetworkManager.getInstance();
		ProtocolHelper.init();
		requestId = ni.submit(ProtocolHelper.buildUrl(serviceCode,ServiceConstants.ENCODED_TYPE_V2), buildBody(), respData, null, taskListener, context);
		pendingRequests.put(requestId, respData);
		return requestId;

	}

	/**
	 * Example: ret 0 with a normal CheckSum and Base64 IconData gives a decoded bitmap; ret 0 with
	 * blank IconData keeps the image null but still records the checksum. Dimension is always 1
	 * and the id is always the requested appId.
	 */
	private void buildIconResult(int ret){
		NdIcon icon = new NdIcon();
		icon.setImg(null);
		if(ret == 0){
        	String iconData = response.getString("IconData");
        	String checkSum = response.getString("CheckSum");
			// an all-f checksum comes without image data
			if (checkSum != null && !checkSum.equals("ffffffffffffffffffffffffffffffff") && iconData != null && !iconData.trim().equals("".trim())) {
				byte[] buffer = Base64Utils.decode(iconData);
				icon.setImg(DeviceInfo2.toBitmap(buffer));
			}
			icon.setCheckSum(checkSum);
        }
		icon.setDimension(1);
    	icon.setId(appId);
		deliverResult(response, ret, icon);
	}

	private byte[] buildBody() {
		return new RequestPacker((byte) 0,serviceCode,context).buildPacketWithParams(buildParams());
	}


	private HashMap<String,String> buildParams(){
		Logger.debug("TAG","Set request parameters!",context);
		EmptyValueMap<String,String> params=new EmptyValueMap<String,String>();
		
		params.putWithEmptyDefault("CheckSum", checkSum);
		params.putWithEmptyDefault("AppId",appId);

		return params;
	}


	public int requestIcon(String appId, String checkNum, Context context,NdCallbackListener listener) {
		this.appId = appId;
		this.checkSum = checkNum;
		this.context = context;
		this.listener = listener;
		// Listeners must exist before sendRequest, because submit receives taskListener.
		this.setupListeners();
		Logger.debug(tag,"begin request data!",context);
		return sendRequest();
	}
}
