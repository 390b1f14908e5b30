package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

/**
 * Logs in with a third-party account type and name. The listener always gets null data.
 */
public class AccountLoginRequest extends BaseRequest<Object> {

	private short command = 0x0025;

	// hash map fields
	private HashMap<Integer, ResponseData> responseQueue = new HashMap<Integer, ResponseData>();

	// callback listener fields
	private RequestCallbacks requestCallbacks;

	// specific request fields
	private int requestId;
	private PacketParser packetParser;
	private String accountType;
	private String accountName;
	private String accountPass;
	
	private void registerListeners() {
		requestCallbacks = new RequestCallbacks();
		requestCallbacks.addSuccessListener(new RequestCallbacks.SuccessListener() {

			@Override
			public void onSuccess(int seq, int arg1) {
				if (seq == requestId) {
					handleResponse(seq);
				}

			}
		});

		requestCallbacks.addErrorListener(new RequestCallbacks.ErrorListener() {

			@Override
			public void onError(int seq, int arg1) {
				if (arg1 != 0) {
					if (seq == requestId) {
						notifyResult(packetParser, -2, null);
					}
				}
			}
		});

		requestCallbacks.addExceptionListener(new RequestCallbacks.ExceptionListener() {

			@Override
			public void onException(int seq, int arg1, Exception error) {
				if (seq == requestId) {
					if (arg1 != 0) {
						notifyResult(packetParser, -2, null);
					}
				}
			}
		});
	}

	private void cancelRequest() {
		try {
			NetworkManager.getInstance().removeCallbacks(requestId,
					requestCallbacks);
			responseQueue.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleResponse(int seq) {
		ResponseData responseData = responseQueue.get(seq);

		cancelRequest();

		// Empty or unparsable responses report -3 and skip the result switch below.
		if (responseData.getData() == null || responseData.getData().length == 0) {
			notifyResult(packetParser, -3, null);
			return;
		}
		packetParser = new PacketParser(responseData.getData());
		if (!packetParser.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			notifyResult(packetParser, -3, null);
			return;
		}

		int result = packetParser.getSequence();

		switch (result) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			
			break;

		case 2:
			Logger.error(tag, "this error code is " + result, context);
			SdkSettings.loggedIn = false;
			SdkSettings.sessionId = null;
			break;

		default:
			Logger.error(tag, "this error code is " + result, context);
			break;
		}
		// Every parsed result, including 0, reaches the listener here with null data. Code 2 has
		// already cleared the login flag and session id by then.
		notifyResult(packetParser, result, null);
	}

	
	private int sendRequest() {
		ResponseData responseData = new ResponseData();
		NetworkManager networkManager = NetworkManager.getInstance();
		ProtocolHelper _h = ProtocolHelper.getInstance();

		requestId = networkManager.send(
				_h.lookupName(command, ServiceConstants.encodedValueC),
				buildRequestBody(), responseData, null, requestCallbacks,
				context);

		responseQueue.put(requestId, responseData);

		return requestId;
	}

	private byte[] buildRequestBody() {
		// This request is packed with first byte 0x02, while the other requests here use 0x00.
		return new RequestPacker((byte) 0x02, command, context)
				.buildPacketWithParams(buildParams());
	}

	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		HashMap<String, String> params = new HashMap<String, String>();

		// This is a plain HashMap, so a null type or name is stored as null.
		params.put("AccountType", accountType);
		params.put("AccountName", accountName);
		// execute always sets accountPass to null, so AccountPass is never sent through it.
		if (accountPass != null) {
			params.put("AccountPass", accountPass);
		}
		return params;
	}

	public int execute(String accountType, String accountName, Context context, NdCallbackListener<Object> listener) {
		this.accountType = accountType;
		this.accountName = accountName;
		this.accountPass = null;
		this.context = context;
		this.listener = listener;

		registerListeners();

		Logger.debug(tag, "begin request data!", context);

		return sendRequest();
	}
}
