/*
 * Asks the server which modules are switched on for an app id and delivers a list of
 * NdModuleSwitchInfo to the callback. start stores the app id, context and callback, registers
 * listeners filtered by requestId and posts the packed request. onResponse takes the ResponseData,
 * cancels the request and parses the reply. On status 0 parseModuleList turns the ModuleList JSON
 * array into entries and notifies. Every other status, and every transport or parse failure, is
 * reported with null data.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdModuleSwitchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleSwitchRequest extends BaseRequest 
{
	private int requestId;
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	private RequestCallbacks listener;
	private PacketParser response;

	/**
	 * Used both in the URL and as the packet header's short value.
	 */
	private final short moduleQueryCode = 53;
	/**
	 * Defaults to 0 until start assigns it.
	 */
	private int appId = 0;
	
	private void registerListeners() {
		listener = new RequestCallbacks();
		listener.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int reqType, int sequence) {
				if (reqType == requestId) {
					ModuleSwitchRequest.this.onResponse(reqType);
				}
			}
		});
		listener.setErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int reqType, int errorCode) {
				if (errorCode != 0 && reqType == requestId) {
					notifyResult(response, -2, null);
				}
			}
		});
		listener.setExceptionListener(new RequestCallbacks.ExceptionListener() {
			@Override
			public void onException(int reqType, int errorCode, Exception ex) {
				if (reqType == requestId && errorCode != 0) {
					notifyResult(response, -2, null);
				}
			}
		});
	}
	
	private void cancelRequest() {
		try {
			NetworkManager.getInstance().cancel(requestId, listener);
			pendingRequests.remove(requestId);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	private void onResponse(int reqType) {
		ResponseData responseData = pendingRequests.get(reqType);
		cancelRequest();
		
		do {
			if (responseData.getData() == null || responseData.getData().length == 0) {
				notifyResult(response, -3, null);
				break;
			}
			
			response = new PacketParser(responseData.getData());
			if (!response.isValid()) {
				Logger.error(tag, "Invalid data!", context);
				notifyResult(response, -3, null);
				break;
			}
			
			int sequence = response.getSequence();
			switch(sequence)
			{
				case 0:
					Logger.info(tag, "success request data!", context);
					// parseModuleList calls notifyResult itself, so this switch has no shared
					// notify after it.
					parseModuleList(sequence);
					break;
				case 2:
					Logger.error(tag, "this error code is " + sequence, context);
					SdkSettings.loggedIn = false;
		    		SdkSettings.accountId = null;
		    		notifyResult(response, sequence, null);
		    		break;
		  		default:
		  			Logger.error(tag, "this error code is " + sequence, context);
		  			notifyResult(response, sequence, null);
		  			break;
			}
		} while(false);
	}
	
	private int sendRequest() {
		ResponseData responseData = new ResponseData();
		NetworkManager networkManager = NetworkManager.getInstance();
		
		ProtocolHelper.init();
		String url = ProtocolHelper.buildUrl(moduleQueryCode, ProtocolConfig.encodedValue);
		byte[] requestBody = buildRequestBody();
		requestId = networkManager.post(url, requestBody, responseData, null, 
				listener, context);
		
		pendingRequests.put(requestId, responseData);
		return requestId;
	}
	
	private void parseModuleList(int sequence){
		List<NdModuleSwitchInfo> listInfo = null;
		JSONArray jArrayModuleList = response.getJsonArray("ModuleList");
		// A missing or empty array leaves listInfo null, so the callback gets null rather than an
		// empty list.
		if(jArrayModuleList != null && jArrayModuleList.length() > 0){
			listInfo = new ArrayList<NdModuleSwitchInfo>();
			for(int i=0; i<jArrayModuleList.length(); i++){
					JSONObject jobject;
					try {
						// An element that fails to parse is skipped with a printed trace while the
						// rest are kept; with three elements and the second missing IsEnable, the
						// list holds two.
						jobject = jArrayModuleList.getJSONObject(i);
						NdModuleSwitchInfo info=new NdModuleSwitchInfo();
						info.setMoudleId(jobject.getInt("ModuleId"));
						// A module is enabled only when IsEnable is exactly 1; 0, 2 or any other
						// integer gives false.
						info.setEnable((jobject.getInt("IsEnable") == 1));
						listInfo.add(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
			}
		}
		notifyResult(response, sequence, listInfo);
		}
	private byte[] buildRequestBody() {
		RequestPacker requestPacker = new RequestPacker((byte)0x00, 
				(short) moduleQueryCode, context);
		HashMap<String, String> params = buildParams();
		
		return requestPacker.buildPacketWithParams(params);
	}

	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		EmptyValueMap<String, String> params = new EmptyValueMap<String, String>();
		
		// Sent as a decimal string, so the default appId of 0 goes out as "0".
		params.putWithEmptyDefault("AppId", String.valueOf(appId));

		return params;
	}

	public int start(int appId, Context context,
			NdCallbackListener<List<NdModuleSwitchInfo>> callback) {
		this.appId = appId;
		this.context = context;
		super.listener = callback;

		registerListeners();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}

}
