/*
 * Asks the account server which pay types a phone number may use and hands the answer to the
 * listener as an Integer. requestCanPayType stores the number, context and listener, installs
 * fresh callbacks, and then calls sendRequest. sendRequest packs the single PhoneNum parameter and
 * records the send id with its response buffer. A success callback for that id runs
 * handleResponse, which drops the pending entry, validates the packet and dispatches on its
 * sequence code. Error and exception callbacks for the same id report -2 with no value.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request.RequestCallbacks.ErrorListener;
import com.nd.commplatform.request.RequestCallbacks.ExceptionListener;
import com.nd.commplatform.request.RequestCallbacks.SuccessListener;

import java.util.HashMap;

public class CanPayTypeRequest extends BaseRequest{
	
	private RequestCallbacks   requestHelper;
    private PacketParser response;
    private int requestId;
    
    private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
    
    private String phoneNum;
	
	private void registerListeners(){
    	requestHelper = new RequestCallbacks();
		requestHelper.setSuccessListener(new SuccessListener() {
			
			@Override
			public void onSuccess(int method, int finishedSize) {
				// Only callbacks for the most recent send id are handled; others are dropped.
				if(method == requestId) {
					handleResponse(method);					
				}
			}
		});
		
		requestHelper.setErrorListener(new ErrorListener() {	
			@Override
			public void onError(int method, int errorCode) {
				if(errorCode != 0 && method == requestId) {	
					onResult(response, -2 , null);					
				}
			}
		});
		
		requestHelper.setExceptionListener(new ExceptionListener() {
			@Override
			public void onException(int method, int errorCode, Exception e) {
				if( method == requestId && errorCode != 0 ) {
					onResult( response, -2, null );
				}				
			}
		});
	}
    
     
    private void cancelRequest() {
		try {
			NetworkManager.getInstance().cancel(requestId, requestHelper);
			pendingRequests.remove(requestId);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    private void handleResponse(int method) {
		ResponseData data = pendingRequests.get(method);
		cancelRequest();		
		
		// A missing or empty body reports -3 with no value, as does an invalid packet below.
		if(data.getData() == null || data.getData().length == 0){
			onResult(response, -3, null);
		} else {
			response = new PacketParser(data.getData());
			if(!response.isValid()){
				Logger.error(tag, "Invalid data!", context);
				onResult(response, -3, null);
				return;
			}
			int code = response.getSequence();
			switch (code) {
			case 0:
				Logger.info(tag, "success request data!", context);
				String canPayType = response.getString("CanPayType");
				// A missing or blank CanPayType becomes "0", so the listener receives 0. Any other
				// non-numeric text makes Integer.valueOf throw NumberFormatException.
				if (canPayType==null||canPayType.trim().equals("".trim())) {
					canPayType="0";
				}
				// The shared payTypeFlag is set to 1 on every sequence-0 reply, before the
				// listener sees the value.
				SdkSettings.payTypeFlag=1;
				onResult(response, code, Integer.valueOf(canPayType));
				break;
			case 2://session过期
				Logger.error(tag, "this error code is " + code, context);
		        // Sequence 2 invalidates the shared session and clears its id before reporting 2.
		        SdkSettings.sessionValid = false;
		        SdkSettings.sessionId = null;
		        onResult( response, code, null);
				break;
			default:
				Logger.error(tag, "this error code is " + code, context);
				onResult(response, code, null);
				break;
			}
		}
	}
    
    private int sendRequest() {
    	ResponseData reponseData = new ResponseData();
        NetworkManager manager = NetworkManager.getInstance();
        ProtocolHelper.init();
        requestId = manager.send(ProtocolHelper.buildUrl( 0x0006, ServiceConstants.accountServerUrl),
        		buildRequestBody(), reponseData, null, requestHelper, context);
        
        pendingRequests.put(requestId, reponseData);
        
        return requestId;
    }
    
    private byte[] buildRequestBody(){
    	// This packer uses type byte 0, whereas AccountCheckRequest uses 2; the same command value
    	// also goes into the URL.
    	RequestPacker packer = new RequestPacker((byte) 0,
				(short) 0x0006, context);
		return packer.buildPacketWithParams(buildParams());
    }
    
    private HashMap<String, String> buildParams() {
    	Logger.info("TAG", "Set request parameters!", context);
		EmptyValueMap params = new EmptyValueMap();
		params.putWithEmptyDefault("PhoneNum", phoneNum);
				
		return params;
    }
	
	
	/**
	 * Returns the send id; the Integer result is delivered later through listener.
	 */
	public int requestCanPayType(String phoneNum, Context context, NdCallbackListener<Integer> listener) {
		this.phoneNum = phoneNum;
		this.context = context;
    	this.listener = listener;
    	
    	registerListeners();
    	Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}

}
