/*
 * Fetches a URL for an account by appending the account to the service base URL and decoding the
 * raw reply as UTF-8 text. requestUrl stores the context, account and listener, installs callbacks
 * and calls fetch. There is no packet building or parsing and no sequence code check. Success for
 * the current id reports code 0 with the decoded string, and errors and exceptions report -2.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request.RequestCallbacks.ErrorListener;
import com.nd.commplatform.request.RequestCallbacks.ExceptionListener;
import com.nd.commplatform.request.RequestCallbacks.SuccessListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class PayUrlRequest extends BaseRequest {
	
	private RequestCallbacks   requestHelper;
    private PacketParser response;
    private int requestId;
    
    private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	
    private void registerListeners(){
    	requestHelper = new RequestCallbacks();
		requestHelper.setSuccessListener(new SuccessListener() {
			
			@Override
			public void onSuccess(int method, int finishedSize) {
				if(method == requestId) {
					handleResponse(method);					
				}
			}
		});
		
		requestHelper.setErrorListener(new ErrorListener() {	
			@Override
			public void onError(int method, int errorCode) {
				if(errorCode != 0 && method == requestId) {	
					onResult( response, -2, null);					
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
		
		// response is never assigned in this class, so every onResult here passes null for it. An
		// empty body reports -3.
		if(data.getData() == null || data.getData().length == 0){
			onResult( response, -3, null);
		} else {
			byte[] resultData = data.getData();
			String url;
			try {
				// UTF-8 is a charset every Java platform must support, so the catch branch is not
				// expected to run. If it did, no result would be delivered.
				url = new String(resultData, "utf-8");
				onResult( response, 0, url );
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
	}
    
    private int sendRequest() {
		ResponseData data = new ResponseData();
		NetworkManager manager = NetworkManager.getInstance();
		// fetch takes no request body and uses requestContext rather than the inherited context.
		requestId = manager.fetch(
				ServiceConstants.SERVICE_BASE_URL + account,
				data, null, requestHelper, requestContext);

		pendingRequests.put(requestId, data);

		return requestId;
	}
    
    /**
     * Appended directly to SERVICE_BASE_URL, with no encoding applied.
     */
    private String account;
    // kept apart from the inherited context
    private Context requestContext;
    
	public int requestUrl( Context context, String account, NdCallbackListener<String> listener ) {
		this.requestContext = context;
		this.account = account;
    	this.listener = listener;
    	
    	registerListeners();
    	Logger.info(tag, "begin request data!", context);
		return sendRequest();		
	}
}
