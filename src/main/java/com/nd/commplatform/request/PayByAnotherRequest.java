/*
 * Submits a pay-for-another order to the pay server under command 106 and delivers the parsed
 * result info. The order is sent as JSON. payByAnother stores the order, context and listener,
 * installs callbacks, and sendRequest sends the packed body and records the id with its buffer. A
 * success callback for that id leads to handleResponse, which clears the entry and validates the
 * packet. On sequence 0 it builds NdPayByAnotherRequestResultInfo from the reply JSON. Other codes
 * and network failures report with a null value.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request.RequestCallbacks.ErrorListener;
import com.nd.commplatform.request.RequestCallbacks.ExceptionListener;
import com.nd.commplatform.request.RequestCallbacks.SuccessListener;
import com.nd.commplatform.entry.NdPayByAnotherRequestResultInfo;
import com.nd.commplatform.entry.NdPayForAnotherRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;

public class PayByAnotherRequest extends BaseRequest<NdPayByAnotherRequestResultInfo>{
	
    private RequestCallbacks   requestHelper;
    private PacketParser response;
    private int requestId;

    private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
    
    /**
     * A single command value feeds both the URL and the packer header, so changing it changes
     * both.
     */
    private short command = 106;
    private NdPayForAnotherRequest request;
    
    private void registerListeners(){
    	requestHelper = new RequestCallbacks();
		requestHelper.setSuccessListener(new SuccessListener() {
			
			@Override
			public void onSuccess(int method, int finishedSize) {
				// Callbacks for earlier or foreign ids are ignored.
				if(method == requestId) {
					handleResponse(method);					
				}
			}
		});
		
		requestHelper.setErrorListener(new ErrorListener() {	
			@Override
			public void onError(int method, int errorCode) {
				if(errorCode != 0 && method == requestId) {	
					onResult(response, -2, null);					
				}
			}
		});
		
		requestHelper.setExceptionListener(new ExceptionListener() {
			@Override
			public void onException(int method, int errorCode, Exception e) {
				if( method == requestId && errorCode != 0 ) {
					onResult( response, -2, null);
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
		
		// A missing or empty body reports -3, as does an invalid packet.
		if(data.getData() == null || data.getData().length == 0){
			onResult( response, -3, null);
		} else {
			response = new PacketParser(data.getData());
			if(!response.isValid()){
				Logger.error(tag, "Invalid data!", context);
				onResult( response, -3, null);
				return;
			}
			int code = response.getSequence();
			switch (code) {
			case 0:
				Logger.info(tag, "success request data!", context);
				deliverResult( code );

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
				onResult( response, code, null);
				break;
			}
		}
	}
    
    private int sendRequest() {
    	ResponseData responseData = new ResponseData();
        NetworkManager manager = NetworkManager.getInstance();
        ProtocolHelper.init();
        requestId = manager.send(ProtocolHelper.buildUrl(command, ServiceConstants.payServerUrl),
        		buildRequestBody(), responseData, null, requestHelper, context);
        
        pendingRequests.put(requestId, responseData);
        
        return requestId;
    }
    
    private void deliverResult( int code ) {
    	NdPayByAnotherRequestResultInfo info = null;
    	try {
			// A JSONException leaves info null, yet the listener still receives code 0, so a
			// malformed reply body looks like success with no data.
			info = new NdPayByAnotherRequestResultInfo( response.parseJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		onResult(response, code, info);
    }
    
    private byte[] buildRequestBody(){
    	RequestPacker packer = new RequestPacker((byte) 2,
				command, context);
    	
    	byte[] data = null;
    	try {
    		
			// The order goes as UTF-8 JSON text in the raw body rather than as key-value
			// parameters.
			data = request.toJSONObject().toString().getBytes("utf-8");
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		// If serialisation fails, the body becomes a single zero byte, so buildPacketWithBody is
		// never passed null.
		data = data == null ? new byte[1] : data;
    	
    	return packer.buildPacketWithBody(data);
    }
    
    /**
     * Returns the send id; the result info arrives later through listener.
     */
    public int payByAnother(NdPayForAnotherRequest request, Context context, NdCallbackListener<NdPayByAnotherRequestResultInfo> listener) {
    	this.request = request;
    	this.context = context;
    	this.listener = listener;
    	
    	registerListeners();
    	Logger.info(tag, "begin request data!", context);
		return sendRequest();
    }
    
}
