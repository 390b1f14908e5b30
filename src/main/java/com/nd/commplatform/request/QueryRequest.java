/*
 * Sends a parameterless command 40 to the account service and reports only a result code; the
 * listener always gets a null result. start registers callbacks that match only the current
 * requestId, and sendRequest keeps a ResponseData under that id. handleResponse validates the
 * reply and then makes a single notifyResult call.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class QueryRequest extends BaseRequest {
	
	private int requestId;
	private RequestCallbacks dispatcher;
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	/**
	 * Packed by buildBody, while lookupName uses its own literal 40, so both must change together.
	 */
	private final short command = 40;
	private PacketParser response;
	
	private void registerListeners() {
		dispatcher = new RequestCallbacks();
		dispatcher.register(new RequestCallbacks.SuccessListener() {
			public void onSuccess(int _requestId, int status) {
				if (_requestId == requestId) {
					handleResponse(_requestId);
				}
			}
		});
		dispatcher.register(new RequestCallbacks.ErrorListener() {
			public void onError(int _requestId, int error) {
				if (error != 0 && _requestId == requestId) {
					notifyResult(response, -2, null);
				}
			}
		});
		dispatcher.register(new RequestCallbacks.ExceptionListener() {
			public void onException(int _requestId, int error, Exception e) {
				if (_requestId == requestId && error != 0) {
					notifyResult(response, -2, null);
				}
			}
		});
	}
	
	private void clearPending() {
		try {
			NetworkManager.getInstance().cancel(requestId, dispatcher);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleResponse(int _requestId) {
		// Taken before clearPending removes this entry.
		ResponseData packet = pendingRequests.get(_requestId);
		clearPending();
		if(packet.getData() == null || packet.getData().length == 0){
			notifyResult(response, -3, null);
		}else{
			response = new PacketParser(packet.getData());
			if(!response.isValid()){
				Logger.error(tag, "Invalid data!", context);
				notifyResult(response, -3, null);
			}else{
				int sequence = response.getSequence();
				// The switch only logs and resets state. Every valid reply falls through to one
				// notifyResult with its sequence code.
				switch (sequence) {
				case 0:
					Logger.debug(tag, "success request data!", context);
					break;
				// The pay-password check and session token are cleared before the listener is
				// told. notifyResult then adds onSessionInvalid for code 2.
				case 2:
					Logger.error(tag, "this error code is " + sequence, context);
					SdkSettings.payPasswordChecked = false;
					SdkSettings.sessionToken = null;
					break;
				default:
					Logger.error(tag, "this error code is " + sequence, context);
					break;
				}
				notifyResult(response, sequence, null);
			}
		}
	}

	private int sendRequest() {
		ResponseData rsp = new ResponseData();
		NetworkManager nm = NetworkManager.getInstance();
		ProtocolHelper ph = ProtocolHelper.getInstance();
		requestId = nm.send(ph.lookupName(40, ServiceConstants.accountService), buildBody(), rsp, null, dispatcher, context);
		pendingRequests.put(requestId, rsp);
		return requestId;
	}

	private byte[] buildBody() {
		RequestPacker packer = new RequestPacker((byte) 0, command, context);
		return packer.buildPacket();
	}
	
	/**
	 * Returns the request id; the outcome code arrives later through _listener.
	 */
	public int start(Context _context,NdCallbackListener _listener) {
		context = _context;
		listener = _listener;
		registerListeners();
		Logger.debug(tag, "begin request data!",context);
		return sendRequest();
	}
}
