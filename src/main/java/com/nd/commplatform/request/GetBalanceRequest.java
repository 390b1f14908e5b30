/*
 * Asks the pay service (command 103, no parameters) for the account balance and reports it as a
 * Double. As side effects it stores pay-password flags and the raw balance text in SdkSettings.
 * start registers id-filtered callbacks, and sendRequest keeps a ResponseData under the returned
 * id. handleResponse validates the reply and branches on its sequence code.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class GetBalanceRequest extends BaseRequest<Double> {

	private int requestId;
	private RequestCallbacks dispatcher;
	private PacketParser response;
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	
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
		// Fetched before clearPending removes the entry.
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
				switch (sequence) {
				case 0:
					Logger.debug(tag, "success request data!", context);
					parseBalance(sequence);
					break;
				// The pay-password check and session token are cleared before the listener hears
				// of it, so its callback sees the cleared state. notifyResult then also fires
				// onSessionInvalid.
				case 2:
					Logger.error(tag, "this error code is " + sequence, context);
					SdkSettings.payPasswordChecked = false;
					SdkSettings.sessionToken = null;
					notifyResult(response, sequence, null);
					break;
				default:
					Logger.error(tag, "this error code is " + sequence, context);
					notifyResult(response, sequence, null);
					break;
				}
			}
		}
	}

	private int sendRequest() {
		ResponseData rsp = new ResponseData();
		NetworkManager nm = NetworkManager.getInstance();
		ProtocolHelper ph = ProtocolHelper.getInstance();
		requestId = nm.send(ph.lookupName(103, ServiceConstants.payService), buildBody(), rsp, null, dispatcher, context);
		pendingRequests.put(requestId, rsp);
		return requestId;
	}

	private void parseBalance(int sequence) {
		SdkSettings.needCheckPayPassword = response.getString("NeedCheckPayPassword");
		
		String hasPayPassword = response.getString("HasPassword");
		// A missing "HasPassword" counts as true; otherwise only a value that trims to "1" does.
		SdkSettings.hasPayPassword = hasPayPassword ==null ? true : hasPayPassword.trim().equals("1");  
		
		String amount = response.getString("Balance");
		// Stored even when null or empty, before the check below.
		SdkSettings.DEFAULT_AMOUNT = amount;
		if(amount != null && amount.length()>0){
			// Example: "12.50" is reported as 12.5 with code 0. An empty or absent balance reports
			// -3 instead.
			notifyResult(response, sequence, Double.parseDouble(amount));
		} else {
			notifyResult(response, -3, null);
		}
	}

	private byte[] buildBody() {
		RequestPacker packer = new RequestPacker((byte) 0, (short) 103, context);
		return packer.buildPacket();
	}
	
	/**
	 * Returns the request id; the balance arrives later through _listener.
	 */
	public int start(Context _context,NdCallbackListener<Double> _listener) {
		context = _context;
		listener = _listener;
		registerListeners();
		Logger.debug(tag, "begin request data!",context);
		return sendRequest();
	}
}
