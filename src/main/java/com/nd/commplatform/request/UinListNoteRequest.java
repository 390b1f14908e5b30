/*
 * Submits a comma-joined list of UINs with a note and reports only the server's result code to a
 * callback, with no payload. submitUinListNote joins the list, registers listeners on a new
 * RequestCallbacks and sends UinList and Note. The network id and its ResponseData are kept in
 * pendingRequests. handleResponse unregisters the id and validates the reply, clears the session
 * in SdkSettings for result code 2, and notifies once with the raw code. An empty or invalid reply
 * gives -3, and transport errors give -2.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;
import java.util.List;

public class UinListNoteRequest extends BaseRequest {
	private final short command = 0x0137;
    /**
     * Holds the parsed reply, read by notifyResult; it stays at its earlier value when a response
     * fails before parsing.
     */
    private PacketParser response;
    /**
     * Request id to the ResponseData buffer the network fills; the entry lives from sendRequest
     * until cancelPending.
     */
    private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
    private int requestId;
    private RequestCallbacks dispatcher;
    
    private String uinList;
    private String note;
    
    /**
     * RequestListener should be add before! 
     */
    private void registerListeners()
    {
    	dispatcher = new RequestCallbacks();
    	dispatcher.addListener(new RequestCallbacks.SuccessListener(){

			@Override
			public void onSuccess(int requestId, int parsingId) {
				if (requestId == UinListNoteRequest.this.requestId)
				{
					handleResponse(requestId);
				}
			}
        	
        });
    	
    	dispatcher.addListener(new RequestCallbacks.ErrorListener(){

			@Override
			public void onError(int requestId, int error) {
				// A nonzero transport error is reported as -2; a zero code is ignored.
				if (error != 0
	        			&& requestId == UinListNoteRequest.this.requestId)
	        	{
					//send exception
	        		notifyResult(response, -2, null);
	        	}
			}
        	
        });
    	
    	dispatcher.addListener(new RequestCallbacks.ExceptionListener(){

			@Override
			public void onException(int requestId, int error, Exception e) {
				if (requestId == UinListNoteRequest.this.requestId
	        			&& error != 0)
	        	{
					//send exception
	        		notifyResult(response, -2, null);
	        	}
			}
        	
        });
    }
    
	private void cancelPending() {
    	try 
    	{
			NetworkManager.getInstance().unregister(requestId, dispatcher);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void handleResponse(int requestId) {
		ResponseData data = pendingRequests.get(requestId);
        // Called before the checks, so the listeners and buffer are released even when the body
        // turns out empty or invalid.
        cancelPending();
        if (data.getData() == null || data.getData().length == 0)
        {
        	notifyResult(response, -3, null);
        	return;
        }
        response = new PacketParser(data.getData());
        if (!response.isValid())
        {
        	Logger.e(tag, "Invalid data!", context);
            notifyResult(response, -3, null);
            return;
        }
        
        // The result code is the packet's sequence field; the switch only logs it and resets the
        // session for code 2.
        int error = response.getSequence();
        switch (error)
        {
        case 0:
        	//success
        	Logger.d(tag, "success request data!", context);
        	break;
        case 2:
        	//session invalid
        	Logger.e(tag, "this error code is " + error, context);
        	// These SdkSettings fields are static, so clearing them affects every later request.
        	SdkSettings.sessionValid = false;
        	SdkSettings.sessionToken = null;
        	break;
        default:
        	//error
        	Logger.e(tag, "this error code is " + error, context);
        	break;
        }
        
        // Every branch of the switch reaches this single notification, with null as the payload
        // even on success.
        notifyResult(response, error, null);
	}

	private int sendRequest() {
        ResponseData responseData = new ResponseData();
        NetworkManager network = NetworkManager.getInstance();
        ProtocolHelper.init();
        requestId = network.send(ProtocolHelper.buildUrl(command, ServiceConstants.encodedValue)
        		, buildBody()
        		, responseData
        		, null
        		, dispatcher
        		, context);
        pendingRequests.put(requestId, responseData);
        return requestId;
    }
    
    private byte[] buildBody() {
        RequestPacker request = new RequestPacker((byte) 1, command, context);
        byte[] body = request.buildPacketWithParams(buildParams());
        return body;
    }

    private HashMap<String, String> buildParams() {
        Logger.d("TAG", "Set request parameters!", context);
        EmptyValueMap params = new EmptyValueMap<String, String>();
        params.putWithEmptyDefault("UinList", uinList);
        params.putWithEmptyDefault("Note", note);
        return params;
    }

	/**
	 * Returns the network request id at once; only the result code follows through callback.
	 */
	public int submitUinListNote(List<String> uinList, String note, Context context, NdCallbackListener callback) {
		if (uinList != null && !uinList.isEmpty())
		{
			StringBuffer uinStrBuffer = new StringBuffer();
			for (String uin : uinList)
			{
				// Each UIN gets a trailing comma that the substring below strips, so ["7","8"]
				// becomes "7,8".
				uinStrBuffer.append(uin + ",");
			}
			if (uinStrBuffer != null && uinStrBuffer.length() > 0)
			{
				this.uinList = uinStrBuffer.substring(0, uinStrBuffer.length() - 1);
			}
		}
		
		// Set to "" only when still null; a reused instance given an empty or null list keeps the
		// string joined earlier.
		if (this.uinList == null)
			this.uinList = "";
		
		this.note = note;
		
		this.context = context;
		this.listener = callback;
		
		registerListeners();
		
		Logger.d(tag, "begin request data!", context);
		return sendRequest();
	}
    
}
