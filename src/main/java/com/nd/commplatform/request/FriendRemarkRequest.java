package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class FriendRemarkRequest extends BaseRequest{
	//Used to identify the request
	private int requestId;
	//Listen for request results
	private RequestCallbacks requestListener;
	/**
	 * Maps request ids to their reply buffers until handled.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	
	private String friendUin;
	//parse data returned
	private PacketParser response;
	//Command id of this request
	private final short commandId = 314;
	
	private void setupListeners() {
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
					if (reqid == requestId) {
						notifyResult(response, -2,
								null);
					}
				}
			}
		});

		requestListener.addExceptionListener(new RequestCallbacks.ExceptionListener() {
			@Override
			public void onException(int reqid, int error, Exception e) {
				if (reqid == requestId && error != 0) {
					notifyResult(response, -2, null);
				}
			}
		});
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
	 * Handle the response data obtained
	 * @param reqid
	 */
	private void handleResponse(int reqid) {
		// Read the buffer before cancelRequest removes its map entry.
		ResponseData data = pendingRequests.get(reqid);
		cancelRequest();
		if (data.getData() == null || data.getData().length == 0) {
			notifyResult(response, -3, null);
			return;
		}
		response = new PacketParser(data.getData());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			notifyResult(response, -3, null);
		} else {
			int sequence = response.getSequence();
			switch (sequence) {
			// The data returned successfully
			case 0:
				Logger.info(tag, "success request data!", context);
				applyRemark(sequence);
				break;
			// Sequence 2 clears the session directly on the calling thread.
			case 2:
				Logger.error(tag, "this error code is " + sequence, context);
				SdkSettings.sessionValid = false;
				SdkSettings.sessionUser = null;
				notifyResult(response, sequence, null);
				break;
			// The server reported a failure
			default:
				// failed to request data from the server
				Logger.error(tag, "this error code is " + sequence, context);
				notifyResult(response, sequence, null);
				break;
			}
		}
	}
	
	/**
	 * Send request to server
	 */
	private int sendRequest() {
		/**
		 * Create a data response request object
		 * Pass responseData as a parameter to the lower network layer
		 */
		ResponseData responseData = new ResponseData();
		NetworkManager nm = NetworkManager.getInstance();

		ProtocolHelper.init();
		// This request goes to the friend service, not the user service used by the profile
		// requests.
		requestId = nm.send(ProtocolHelper.resolveCommand(commandId,
				ServiceConstants.friendService), buildRequestBody(),
				responseData, null, requestListener, context);
		pendingRequests.put(requestId, responseData);
		return requestId;
	}

	/**
	 * @param sequence
	 * Processing returned data
	 */
	private void applyRemark(int sequence) {
		// The remark string is passed to the listener as it is, including null when the key is
		// absent.
		String remark = response.getString("Remark");
		notifyResult(response, sequence, remark);
	}

	/**
	 * Build network layer data
	 * @return byte[], request data sent
	 */
	private byte[] buildRequestBody() {
		RequestPacker builder = new RequestPacker((byte) 0, commandId, context);
		// Serializes the request parameters into the packet body
		byte[] retval = builder.buildPacketWithParams(buildParams());
		return retval;
	}

	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		EmptyValueMap<String, String> params = new EmptyValueMap<String, String>();
		// FriendUin is always put; a null uin is handled by EmptyValueMap.
		params.putWithEmptyDefault("FriendUin",
				friendUin);
		return params;
	}


	/**
	 * Sends the request; the listener receives the remark string on success.
	 */
	public int requestRemark(String friendUin,final Context context,
			final NdCallbackListener<String> listener){
		this.friendUin = friendUin;
		this.context = context;
		this.listener = listener;
		setupListeners();
		
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
