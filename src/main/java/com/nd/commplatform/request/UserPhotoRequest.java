/*
 * Fetches a user's photo under service code 13 and delivers an NdIcon to the listener.
 * requestPhoto stores the uin, photo type, checksum, context and listener, wires the callbacks and
 * submits the request, keeping the reply buffer under the returned id. On a matching success
 * callback handleResponse parses the reply and hands every server code, not just 0, to
 * buildPhotoResult. Empty or invalid replies give -3 with no icon, and errors or exceptions on a
 * non-zero service command id give -2. Code 2 also clears the shared login state.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;

import java.util.HashMap;

public class UserPhotoRequest extends BaseRequest{
	private final short serviceCode = 13;
	   
	/**
	 * Reply buffers keyed by request id; handleResponse reads the entry and removePending deletes
	 * it.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap();

	private RequestCallbacks taskListener;
	/**
	 * Latest submitted id; all three listeners ignore callbacks for other ids.
	 */
	private int requestId;
	private PacketParser response;
	private String uin;
	private String photoType;
	private String checkSum;
	
	private void setupListeners(){
		taskListener = new RequestCallbacks();

		taskListener.setSuccessListener(new RequestCallbacks.SuccessListener(){
			@Override
			public void onSuccess(int requestId, int serviceCommandId){
				if(requestId==UserPhotoRequest.this.requestId){
					handleResponse(requestId);
				}
			}
		});

		taskListener.setErrorListener(new RequestCallbacks.ErrorListener(){
			@Override
			public void onError(int requestId, int serviceCommandId) {
				// Errors carrying service command id 0 produce no result for the listener.
				if( serviceCommandId != 0){
					if(requestId == UserPhotoRequest.this.requestId){
						deliverResult(response, -2, null);
					}
				}
			}
		});


		taskListener.setExceptionListener(new RequestCallbacks.ExceptionListener(){
			@Override
			public void onException(int requestId, int serviceCommandId, Exception exception) {
				if(requestId == UserPhotoRequest.this.requestId){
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
		// Cancels and forgets the pending entry before parsing; failures are printed and
		// swallowed.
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
		// The sequence value serves as the server result code passed on to buildPhotoResult.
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

		// Non-zero codes still produce an icon, with a null image and no checksum, carrying the
		// requested id and dimension.
		buildPhotoResult(ret);
	}

	private int sendRequest(){

		ResponseData respData  = new ResponseData() ;
		NetworkManager ni = NetworkManager.getInstance();
		ProtocolHelper.init();
		requestId = ni.submit(ProtocolHelper.buildUrl(serviceCode,ServiceConstants.ENCODED_TYPE_V2), buildBody(), respData, null, taskListener, context);
		pendingRequests.put(requestId, respData);
		return requestId;

	}

	private void buildPhotoResult(int ret){
		NdIcon icon = new NdIcon();
		Bitmap img = null;
		// Every icon built here is marked as not cached.
		icon.setCached(false);
		if(ret == 0){
        	String photoData = response.getString("PhotoData");
        	String checkSum = response.getString("CheckSum");
			// an all-f checksum comes without image data
			if (checkSum != null && !checkSum.equals("ffffffffffffffffffffffffffffffff") && photoData != null && !photoData.trim().equals("".trim())) {
				byte[] buffer = Base64Utils.decode(photoData);
				img = DeviceInfo2.toBitmap(buffer);
			}
			icon.setCheckSum(checkSum);
        }
		// Dimension follows the requested photo type, for example "2" gives 2; a null type falls
		// back to 1.
		if(photoType!=null){
			icon.setDimension(Integer.parseInt(photoType));
		}else{
			icon.setDimension(1);
		}
    	icon.setId(uin);
    	// img stays null unless ret was 0 and the reply carried a usable checksum and photo data.
    	icon.setImg(img);
		deliverResult(response, ret, icon);
	}

	private byte[] buildBody() {
		return new RequestPacker((byte) 0,serviceCode,context).buildPacketWithParams(buildParams());
	}


	private HashMap<String,String> buildParams(){
		Logger.debug("TAG","Set request parameters!",context);
		EmptyValueMap<String,String> params=new EmptyValueMap<String,String>();
		
		params.putWithEmptyDefault("Uin", uin);
		params.putWithEmptyDefault("PhotoType",photoType);
		params.putWithEmptyDefault("CheckSum", checkSum);

		return params;
	}


	public int requestPhoto(String uin, String photoType, String checkNum, Context context,NdCallbackListener listener) {
		this.uin = uin;
		this.photoType = photoType;
		this.checkSum = checkNum;
		this.context = context;
		this.listener = listener;
		// Listeners must be built before sendRequest, because submit receives taskListener.
		this.setupListeners();
		Logger.debug(tag,"begin request data!",context);
		return sendRequest();
	}
}
