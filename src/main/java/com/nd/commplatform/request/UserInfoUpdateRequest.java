/*
 * Sends a user's edited profile fields to the server under service code 8 and reports a result
 * code to the listener. requestUserInfoUpdate stores the NdUserInfo, context and listener, builds
 * the callbacks and submits the request, keeping the reply buffer under the returned id.
 * buildParams reads the nickname, birth date, sex, province, city and real name from the stored
 * info. On a matching success callback handleResponse parses the reply: code 0 also copies a
 * non-null nickname into SdkSettings, code 2 clears the login state, and every outcome is
 * delivered with null data.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdUserInfo;

import java.util.HashMap;

public class UserInfoUpdateRequest extends BaseRequest{
	private final short serviceCode = 8;
	   
	/**
	 * Reply buffers keyed by request id, removed by removePending once the reply is handled.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap();

	private RequestCallbacks taskListener;
	private int requestId;
	private PacketParser response;
	/**
	 * Must be non-null before sending, because buildParams and handleResponse call its getters.
	 */
	private NdUserInfo userInfo;
	
	private void setupListeners(){
		taskListener = new RequestCallbacks();

		taskListener.setSuccessListener(new RequestCallbacks.SuccessListener(){
			@Override
			public void onSuccess(int requestId, int serviceCommandId){
				if(requestId==UserInfoUpdateRequest.this.requestId){
					handleResponse(requestId);
				}
			}
		});

		taskListener.setErrorListener(new RequestCallbacks.ErrorListener(){
			@Override
			public void onError(int requestId, int serviceCommandId) {
				// Errors with service command id 0 never reach the listener.
				if( serviceCommandId != 0){
					if(requestId == UserInfoUpdateRequest.this.requestId){
						deliverResult(response, -2, null);
					}
				}
			}
		});


		taskListener.setExceptionListener(new RequestCallbacks.ExceptionListener(){
			@Override
			public void onException(int requestId, int serviceCommandId, Exception exception) {
				if(requestId == UserInfoUpdateRequest.this.requestId){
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
		// The pending entry is cancelled and removed first; any exception from that is printed and
		// ignored.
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
			// Only a non-null nickname replaces the cached one, so an update without a nickname
			// leaves SdkSettings.nickName as it was.
			if(userInfo.getNickName()!=null){
				SdkSettings.nickName = userInfo.getNickName();
			}
			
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

		// Success and failure alike arrive with null data; only the code differs.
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
		
		params.putWithEmptyDefault("NickName", userInfo.getNickName());
		params.putWithEmptyDefault("BornYear", userInfo.getBornYear());
		params.putWithEmptyDefault("BornMonth", userInfo.getBornMonth());
		params.putWithEmptyDefault("BornDay", userInfo.getBornDay());
		
		NdSex sex = userInfo.getSex();
		// Sex is omitted entirely when null; Male maps to "1", Female to "2", and any other value
		// to "0".
		if(sex!=null){
			String sexValue = "0";
			if(NdSex.Male==sex){
				sexValue = "1";
			}else if(NdSex.Female==sex){
				sexValue = "2";
			}
			params.putWithEmptyDefault("Sex", sexValue);
		}
		params.putWithEmptyDefault("Province", userInfo.getProvince());
		params.putWithEmptyDefault("City", userInfo.getCity());
		params.putWithEmptyDefault("TrueName", userInfo.getTrueName());
		return params;
	}


	public int requestUserInfoUpdate(NdUserInfo userInfo, Context context, NdCallbackListener listener) {
		this.userInfo = userInfo;
		this.context = context;
		this.listener = listener;
		// Callbacks are created per call and must exist before sendRequest submits with them.
		this.setupListeners();
		Logger.debug(tag,"begin request data!",context);
		return sendRequest();
	}
}
