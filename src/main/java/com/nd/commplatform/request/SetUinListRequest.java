/*
 * Submits a comma-joined list of UINs with a note. When the server accepts, it adds the UINs the
 * reply returns to ContactCache and passes them to a callback as a List of String. submitUinList
 * joins the list, registers listeners on a new RequestCallbacks and sends UinList and Note, keyed
 * in pendingRequests by the network id. handleResponse unregisters that id and validates the
 * reply; for result code 0, saveUins splits the reply's UinList and records each entry. Other
 * codes and transport errors notify with a null payload.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SetUinListRequest extends BaseRequest {
	private final short command = 0x0138;
    private PacketParser response;
    private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
    private int requestId;
    private RequestCallbacks dispatcher;
    
    /**
     * Joined form of the submitted list, for example "10,20", or "" when the caller passed null.
     */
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
				if (requestId == SetUinListRequest.this.requestId)
				{
					handleResponse(requestId);
				}
			}
        	
        });
    	
    	dispatcher.addListener(new RequestCallbacks.ErrorListener(){

			@Override
			public void onError(int requestId, int error) {
				// A nonzero transport error reaches the callback as -2 with a null payload.
				if (error != 0
	        			&& requestId == SetUinListRequest.this.requestId)
	        	{
					//send exception
	        		notifyResult(response, -2, null);
	        	}
			}
        	
        });
    	
    	dispatcher.addListener(new RequestCallbacks.ExceptionListener(){

			@Override
			public void onException(int requestId, int error, Exception e) {
				if (requestId == SetUinListRequest.this.requestId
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
        // Runs before the checks below, so the listeners and buffer are released on every path.
        cancelPending();
        // An empty or missing reply body is reported as -3.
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
        
        // The server result code is read from the packet's sequence field.
        int error = response.getSequence();
        switch (error)
        {
        case 0:
        	//success
        	Logger.d(tag, "success request data!", context);
        	// On success saveUins sends the notification itself; the other branches notify
        	// directly.
        	saveUins(error);
        	break;
        case 2:
        	//session invalid
        	Logger.e(tag, "this error code is " + error, context);
        	// Result code 2 clears the static session flag and token before the code is passed on.
        	SdkSettings.sessionValid = false;
        	SdkSettings.sessionToken = null;
        	notifyResult(response, error, null);
        	break;
        default:
        	//error
        	Logger.e(tag, "this error code is " + error, context);
        	notifyResult(response, error, null);
        }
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
	
	/**
	 * The local list shadows the uinList field; the condition below uses this.uinList, the string
	 * that was submitted.
	 */
	private void saveUins(int error) {
		List<String> uinList = new ArrayList<String>();
		String uins = response.getString("UinList");
		// UINs are cached only when both the reply's UinList and the submitted string are
		// non-blank; otherwise the callback gets code 0 and an empty list.
		if (uins != null && !uins.equals("") && this.uinList != null && !this.uinList.trim().equals("".trim()))
		{
			// A reply of "10,20" gives ["10","20"]; each string is passed to ContactCache as it
			// stands, with no trimming, and the same list goes to the callback.
			String[] uinArr = uins.split(",");
			if (uinArr != null)
			{
				uinList.addAll(Arrays.asList(uinArr));
				
				int length = uinList.size();
				for (int i=0; i<length; i++)
				{
					String uinStr = uinList.get(i);
					ContactCache.getInstance().addFriend(context, uinStr);
				}
			}
		}
		
		notifyResult(response, error, uinList);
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
	 * Returns the network request id; the accepted UINs arrive later through callback.
	 */
	public int submitUinList(List<String> uinList, String note, Context context, NdCallbackListener<List<String>> callback) {
		if (uinList != null && !uinList.isEmpty())
		{
			StringBuffer uinStrBuffer = new StringBuffer();
			for (String uin : uinList)
			{
				// Each UIN is followed by a comma, so ["10","20"] builds "10,20," and the
				// substring below drops the final comma to give "10,20".
				uinStrBuffer.append(uin + ",");
			}
			if (uinStrBuffer != null && uinStrBuffer.length() > 0)
			{
				this.uinList = uinStrBuffer.substring(0, uinStrBuffer.length() - 1);
			}
		}
		
		// The field is assigned above only for a non-empty list, so here it is set to "" only when
		// still null; on a reused instance, an empty or null argument keeps the previously joined
		// value.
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
