/*
 * Sends the device id to the account service (command 16) and reports back the app name and a
 * phone-number flag. Replies take the same path as the other requests: id-filtered callbacks, a
 * ResponseData kept per request id, validation, then a branch on the sequence code. On code 1002
 * it saves the server's public key and sends once more. Only a second 1002 reaches the listener.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class LoginRequest5 extends BaseRequest {

	private int requestId;
	private PacketParser response;
	private RequestCallbacks dispatcher;
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	/**
	 * Cleared after the first 1002 retry and never reset, so one instance retries at most once.
	 */
	private boolean firstAttempt = true;
	
	private void registerListeners() {
		dispatcher = new RequestCallbacks();
		dispatcher.register(new RequestCallbacks.SuccessListener() {
			public void onSuccess(int requestIdParam, int status) {
				if (requestIdParam == requestId) {
					handleResponse(requestIdParam);
				}
			}
		});
		dispatcher.register(new RequestCallbacks.ErrorListener() {
			public void onError(int requestIdParam, int error) {
				if (error != 0 && requestIdParam == requestId) {
					notifyResult(response, -2, null);
				}
			}
		});
		dispatcher.register(new RequestCallbacks.ExceptionListener() {
			public void onException(int requestIdParam, int error, Exception e) {
				if (requestIdParam == requestId && error != 0) {
					notifyResult(response, -2, null);
				}
			}
		});
	}
	
	/**
	 * sendRequest overwrites requestId with the new id. The same dispatcher is reused, so its
	 * callbacks now match only the resent request.
	 */
	private void handleInvalidPubKey() {
		Logger.error("Login", "Public key is invalid!", context);
		String newPubKey = response.getString("PubKey");
		DeviceInfo2.savePublicKey(context, newPubKey);
		sendRequest();
	}

	private void handleResponse(int requestId) {
		// Read before clearPending, which removes this id's entry.
		ResponseData packet = pendingRequests.get(requestId);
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
					parseAppInfo(sequence);
					break;
				// Only the session token is cleared here; the other requests also reset
				// payPasswordChecked.
				case 2:
					Logger.error(tag, "this error code is " + sequence, context);
					SdkSettings.sessionToken = null;
					notifyResult(response, sequence, null);
					break;
				case 1002:
					// retry once with the public key sent by the server
					if(firstAttempt){
						handleInvalidPubKey();
						firstAttempt = false;
					}else{
						notifyResult(response, sequence, null);
					}
					break;
				// Reported as-is, without the error log of the default branch.
				case 16001:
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

	private void clearPending() {
		try {
			NetworkManager.getInstance().cancel(requestId, dispatcher);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// stores the app name and reports it together with the phone number flag
	private void parseAppInfo(int sequence) {
		String hasPhoneNumStr = response.getString("HasPhoneNum");
		String appName = response.getString("AppName");
		if(appName != null){
			SdkSettings.appName = appName;
		}
		// Either element may be null. appName is kept in SdkSettings only when present, and the
		// flag is passed on as the raw string.
		String[] infos = new String[]{appName, hasPhoneNumStr};
		notifyResult(response, sequence, infos);
	}

	private int sendRequest() {
		ResponseData rsp = new ResponseData();
		NetworkManager nm = NetworkManager.getInstance();
		ProtocolHelper ph = ProtocolHelper.getInstance();
		requestId = nm.send(ph.lookupName(16, ServiceConstants.accountService), buildBody(), rsp, null, dispatcher, context);
		pendingRequests.put(requestId, rsp);
		return requestId;
	}
	
	private byte[] buildBody() {
		RequestPacker packer = new RequestPacker((byte) 0, (short) 16, context);
		return packer.buildPacketWithParams(buildParams());
	}

	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		EmptyValueMap<String, String> params = new EmptyValueMap<String, String>();
		// The parameter key is IMSI, but its value is whatever DeviceInfo.getDeviceId returns.
		params.putWithEmptyDefault("IMSI", DeviceInfo.getDeviceId(context));
		return params;
	}
	
	/**
	 * Unlike the other requests, this returns nothing, so a caller cannot learn the request id.
	 */
	public void start(Context _context,NdCallbackListener _listener) {
		context = _context;
		listener = _listener;
		registerListeners();
		Logger.debug(tag, "begin request data!",context);
		sendRequest();
	}
}
