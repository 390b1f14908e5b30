/*
 * Sends a request that removes one friend, named by a UIN string, and reports the server's result
 * code to a callback. requestDeleteFriend stores its arguments and registers success, error and
 * exception listeners on a new RequestCallbacks. It then calls sendRequest, which packs FriendUin
 * into a packet and hands it to NetworkManager, keeping the returned id with its ResponseData in
 * pendingRequests. When the success listener fires for that id, handleResponse unregisters the
 * request and parses the reply; on result code 0 it drops the friend from ContactCache before
 * notifying. Listeners must exist before sending, because the dispatcher is passed into the
 * network call.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class DeleteFriendRequest extends BaseRequest {
	private final short command = 0x0133;
    private PacketParser response;
    /**
     * Maps a network request id to the ResponseData buffer the network layer fills; sendRequest
     * adds the entry, handleResponse reads it and cancelPending removes it.
     */
    private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
    /**
     * Id of the most recent send; every listener compares the incoming id with it and ignores
     * callbacks for any other id.
     */
    private int requestId;
    private RequestCallbacks dispatcher;
    
    private String friendUin;
    
    /**
     * RequestListener should be add before! 
     */
    private void registerListeners()
    {
    	// A new dispatcher is built on each call, so a second requestDeleteFriend replaces the
    	// field rather than adding listeners to the old one.
    	dispatcher = new RequestCallbacks();
    	dispatcher.addListener(new RequestCallbacks.SuccessListener(){

			@Override
			public void onSuccess(int requestId, int parsingId) {
				if (requestId == DeleteFriendRequest.this.requestId)
				{
					handleResponse(requestId);
				}
			}
        	
        });
    	
    	dispatcher.addListener(new RequestCallbacks.ErrorListener(){

			@Override
			public void onError(int requestId, int error) {
				// Transport errors with a nonzero code reach the callback as -2 with no payload; a
				// zero code is ignored.
				if (error != 0
	        			&& requestId == DeleteFriendRequest.this.requestId)
	        	{
					//send exception
	        		notifyResult(response, -2, null);
	        	}
			}
        	
        });
    	
    	dispatcher.addListener(new RequestCallbacks.ExceptionListener(){

			@Override
			public void onException(int requestId, int error, Exception e) {
				if (requestId == DeleteFriendRequest.this.requestId
	        			&& error != 0)
	        	{
					//send exception
	        		notifyResult(response, -2, null);
	        	}
			}
        	
        });
    }
    
    private void removeFriendLocally() {
		// Reached only for result code 0, so the local cache changes only after the server has
		// accepted the deletion.
		ContactCache.getInstance().removeFriend(friendUin);
	}
    
	private void handleResponse(int requestId) {
		ResponseData data = pendingRequests.get(requestId);
        // Unregistering before any check means the listeners and buffer are released on every
        // path, including the early returns below.
        cancelPending();
        // A missing or empty body is reported as -3 with no payload.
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
        
        // The result code is read from the packet's sequence field and passed to the callback
        // unchanged.
        int error = response.getSequence();
        switch (error)
        {
        case 0:
        	//success
        	Logger.d(tag, "success request data!", context);
        	removeFriendLocally();
        	break;
        case 2:
        	//session invalid
        	Logger.e(tag, "this error code is " + error, context);
        	// SdkSettings fields are static, so clearing them affects every later request that
        	// reads the session state.
        	SdkSettings.sessionValid = false;
        	SdkSettings.sessionToken = null;
        	break;
        default:
        	//error
        	Logger.e(tag, "this error code is " + error, context);
        	break;
        }
        
        // All three branches end here, so the callback is notified exactly once with the raw code,
        // 0 on success.
        notifyResult(response, error, null);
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
        RequestPacker request = new RequestPacker((byte) 0, command, context);
        byte[] body = request.buildPacketWithParams(buildParams());
        return body;
    }

    private HashMap<String, String> buildParams() {
        Logger.d("TAG", "Set request parameters!", context);
        EmptyValueMap params = new EmptyValueMap<String, String>();
        params.putWithEmptyDefault("FriendUin", friendUin);
        return params;
    }

	/**
	 * Returns the network request id at once; the outcome arrives later through callback, which is
	 * stored with context in the BaseRequest fields that notifyResult and Logger use.
	 */
	public int requestDeleteFriend(String friendUin, Context context, NdCallbackListener callback) {
		this.friendUin = friendUin;
		
		this.context = context;
		this.listener = callback;
		
		registerListeners();
		
		Logger.d(tag, "begin request data!", context);
		return sendRequest();
	}
    
}
