package com.nd.commplatform.request;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.BaseFriendInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListRequest extends BaseRequest{

	//Used to identify the request
	private int requestId;

	private RequestCallbacks requestListener;
	/**
	 * Maps request ids to their reply buffers until handled.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();

	//Parse data returned
	private PacketParser  response;
	//Command id of this request
	private final short commandId = 315;

	private void setupListeners(){
		requestListener = new RequestCallbacks();
		requestListener.addSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int reqid, int error) {
				// Replies for other request ids are ignored.
				if (reqid == requestId) {
					handleResponse(reqid);
				}
			}
		});
		requestListener.addErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int reqid, int error) {
				// Only non-zero error codes report -2.
				if (error != 0) {
					if(reqid == requestId){
						notifyResult(response, -2,null);
					}
				}
			}
		});
		requestListener.addExceptionListener(new RequestCallbacks.ExceptionListener() {
			@Override
			public void onException(int reqid, int error, Exception e) {
				if(reqid == requestId && error != 0){
					notifyResult(response, -2,null);
				}
			}
		});
	}

	/**
	 * Clears the login session on the main thread
	 */
	private void resetProfileState(){
		// The session reset is posted to the front of the main looper's queue, so it may run after
		// the listener is notified.
		Handler handler = new Handler(context.getMainLooper());
		handler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {				
				SdkSettings.sessionValid=false;
				SdkSettings.sessionUser = null;		
			}
		});
	}

	/**
	 * Handle the response data obtained
	 * @param reqid
	 */
	private void handleResponse(int reqid) {
		// Read the buffer before cancelRequest removes its map entry.
		ResponseData data = pendingRequests.get(reqid);
		cancelRequest();
		if(data.getData()==null || data.getData().length==0){
			notifyResult(response, -3, null);
			return;
		}
		response = new PacketParser(data.getData());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!",context);
			notifyResult(response, -3, null);
		}else{
			int sequence = response.getSequence();
			switch (sequence){
				// The data returned successfully
				case 0:
					Logger.info(tag, "success request data!",context);
					applyFriendList(sequence);
					break;
				// Session expired: clear the login state
				case 2:
					Log.d("GetFriendSimpleInfoAct", "true");
					Logger.error(tag, "this error code is " + sequence,context);
					resetProfileState();
					notifyResult(response, sequence, null);
					break;
				// The server reported a failure
				default:
					//failed to request data from the server
					Logger.error(tag, "this error code is " + sequence,context);
					notifyResult(response, sequence, null);
					break;
			}
		}
	}

	private void cancelRequest() {
		try {
			NetworkManager nm = NetworkManager.getInstance();
			nm.removeCallbacks(requestId, requestListener);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the friend list from the response
	 * @param sequence
	 */
	private void applyFriendList(int sequence) {
		List<Object> result = new ArrayList<Object>();
		JSONArray friendInfos = response.getJsonArray("FriendList");
			// A missing or empty FriendList still succeeds, with an empty list.
			if(friendInfos!=null && friendInfos.length()>0){
			int size = friendInfos.length();
			for(int i=0;i<size;i++){
				JSONObject friendInfo;
				try {
					friendInfo = friendInfos.getJSONObject(i);
					BaseFriendInfo baseFriendInfo = new BaseFriendInfo();
					// Each field is required: a friend missing Uin, Comment or UpdateTime throws,
					// is skipped, and the rest of the list is kept.
					baseFriendInfo.setUin(friendInfo.getString("Uin"));         //friend uin
					baseFriendInfo.setComment(friendInfo.getString("Comment")); //friend comment
					baseFriendInfo.setUpdateTime(friendInfo.getString("UpdateTime"));  //update time
					result.add(baseFriendInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}	
		notifyResult(response, sequence, result);
	}

	/**
	 * Send request to server
	 */
	private int sendRequest() {
		/**
		 * Create a data response request object
		 Pass responseData as a parameter to the lower network layer
		 */
		ResponseData responseData = new ResponseData();
		NetworkManager nm = NetworkManager.getInstance();

		ProtocolHelper.init();
		requestId = nm.send(ProtocolHelper.resolveCommand(commandId, ServiceConstants.friendService), buildRequestBody(), responseData,
				null, requestListener, context);
		pendingRequests.put(requestId, responseData);
		return requestId;
	}

	/**
	 * Build network layer data
	 * @return byte[], request data sent
	 */
	private byte[] buildRequestBody() {
		RequestPacker builder = new RequestPacker((byte) 0, commandId, context);
		// This request has no body parameters
		byte[] retval = builder.buildPacket();
		return retval;
	}



	/**
	 * Sends the request; the listener receives the friend list, which may be empty.
	 */
	public int requestFriendList(final Context context, final NdCallbackListener<List<BaseFriendInfo>> listener){
		this.context = context;
		this.listener = listener;
		setupListeners();

		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
