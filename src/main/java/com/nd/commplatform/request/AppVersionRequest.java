/*
 * Asks the server, under service code 15, whether a newer version of an application exists, and
 * delivers an NdNewAppVersionInfo to the caller's listener. requestAppVersion stores the
 * identifier, OS version, app version, context and listener, wires the callbacks, and then
 * sendRequest submits the packed parameters and files the reply buffer under the returned id.
 * handleResponse parses the reply once the success callback matches that id. Only result code 0
 * builds version info, and every other code is delivered with null data. A network error or
 * exception for the id yields -2, and an empty or invalid reply yields -3.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdNewAppVersionInfo;

import java.util.HashMap;

public class AppVersionRequest extends BaseRequest{
	private final short serviceCode = 15;
	   
	/**
	 * Reply buffers keyed by request id; each entry lives from submission until handleResponse
	 * removes it.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap();

	private RequestCallbacks taskListener;
	/**
	 * Latest submitted id; callbacks for any other id are ignored by the listeners.
	 */
	private int requestId;
	private PacketParser response;
	private String appIdentifier;
	private String osVersion;
	private String appVersion;
	
	private void setupListeners(){
		taskListener = new RequestCallbacks();

		taskListener.setSuccessListener(new RequestCallbacks.SuccessListener(){
			@Override
			public void onSuccess(int requestId, int serviceCommandId){
				if(requestId==AppVersionRequest.this.requestId){
					handleResponse(requestId);
				}
			}
		});

		taskListener.setErrorListener(new RequestCallbacks.ErrorListener(){
			@Override
			public void onError(int requestId, int serviceCommandId) {
				// A service command id of 0 is ignored, so no result reaches the listener for such
				// errors.
				if( serviceCommandId != 0){
					if(requestId == AppVersionRequest.this.requestId){
						deliverResult(response, -2, null);
					}
				}
			}
		});


		taskListener.setExceptionListener(new RequestCallbacks.ExceptionListener(){
			@Override
			public void onException(int requestId, int serviceCommandId, Exception exception) {
				if(requestId == AppVersionRequest.this.requestId){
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
		// Cancels and forgets the pending entry before parsing; any failure here is printed and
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
		// The sequence value is the server result code that decides which branch delivers.
		int ret = response.getSequence();
		switch (ret) {
		case 0:
			Logger.debug(tag,"success request data!",context);
			buildVersionResult(ret);
			break;
		case 2:
			// clear login state
			Logger.error(tag,"this error code is " + ret,context);
			// Code 2 drops the shared login flag and session user before the failure is reported.
			SdkSettings.loggedIn = false;
			SdkSettings.sessionUser = null;
			deliverResult(response, ret,null);
			break;
		default:
			Logger.error(tag,"this error code is " + ret,context);
			deliverResult(response, ret,null);
			break;
		}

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
	 * Only MustUpdate, Notify and SoftSize are normalised; the other reply strings are stored as
	 * read.
	 */
	private void buildVersionResult(int ret){
		NdNewAppVersionInfo newAppVersinInfo = new NdNewAppVersionInfo();
    	newAppVersinInfo.setNewVersion(response.getString("AppVersion"));
    	newAppVersinInfo.setNewVersionUrl(response.getString("UpdateUrl"));
    	String mustUpdate = response.getString("MustUpdate");
    	// A null or blank MustUpdate counts as "0", so updateType is 0; "1" gives 1.
    	newAppVersinInfo.setUpdateType(Integer.parseInt(mustUpdate==null||mustUpdate.trim().equals("".trim())?"0":mustUpdate));
    	newAppVersinInfo.setAppName(response.getString("AppName"));
    	
    	newAppVersinInfo.setUpdateLog(response.getString("UpdateLog"));
    	String notify = response.getString("Notify");
    	// A blank Notify string is stored as null rather than as an empty string.
    	newAppVersinInfo.setNotify(notify==null||notify.trim().equals("".trim())?null:notify);
    	String softSize = response.getString("SoftSize");
    	// SoftSize is set only when present and non-empty, for example "2048" gives 2048;
    	// otherwise the info keeps its default size.
    	if(softSize!=null&&softSize.length()>0){
    		int size = Integer.parseInt(softSize);
    		newAppVersinInfo.setSoftSize(size);
    	}
    	Log.d("req","success");
		deliverResult(response, ret, newAppVersinInfo);
	}


	private byte[] buildBody() {
		return new RequestPacker((byte) 0,serviceCode,context).buildPacketWithParams(buildParams());
	
	}


	private HashMap<String,String> buildParams(){
		Logger.debug("TAG","Set request parameters!",context);
		EmptyValueMap<String,String> params=new EmptyValueMap<String,String>();
		
		// Platform is sent as a fixed value, not read from the device.
		String platform = "8"; 
		params.putWithEmptyDefault("Platform", platform);
		
		params.putWithEmptyDefault("AppIdentifier", appIdentifier);
		
		params.putWithEmptyDefault("OsVersion", osVersion);
		
		params.putWithEmptyDefault("AppVersion", appVersion);
		// IsDebug is added only when either debug flag is set; otherwise the key is absent from
		// the request.
		if( (SdkSettings.debugFlagTwo) || (SdkSettings.debugFlagFour)){
			params.putWithEmptyDefault("IsDebug", "1");
		}
		return params;
	}


	public int requestAppVersion(String appIdentifier, String OsVersion,String AppVersion, Context context, NdCallbackListener<NdNewAppVersionInfo> listener) {
		this.appIdentifier = appIdentifier;
		this.osVersion = OsVersion;
		this.appVersion = AppVersion;
		this.context = context;
		this.listener = listener;
		// Callbacks are rebuilt on each call and must exist before sendRequest hands them to
		// submit.
		this.setupListeners();
		Logger.debug(tag,"begin request data!",context);
		return sendRequest();
	}
}
