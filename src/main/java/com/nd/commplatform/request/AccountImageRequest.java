package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

/**
 * Sends one account image request and reports only the parsed result code to the listener. Each
 * execute call registers new callbacks and overwrites requestId.
 */
public class AccountImageRequest extends BaseRequest {

	// final fields first
	private final short command = 0x01af;

	// hash map fields
	private HashMap<Integer, ResponseData> responseQueue = new HashMap<Integer, ResponseData>();

	// callback listener fields
	private RequestCallbacks requestCallbacks;

	// specific request fields
	private int requestId;
	private PacketParser packetParser;
	private String accountType;
	private String content;
	private String imageData;
	private void registerListeners() {
		requestCallbacks = new RequestCallbacks();
		requestCallbacks.addSuccessListener(new RequestCallbacks.SuccessListener() {

			@Override
			public void onSuccess(int seq, int arg1) {
				// Callbacks for any other sequence number are ignored, so only the latest send is
				// handled.
				if (seq == requestId) {
					handleResponse(seq);
				}

			}
		});

		requestCallbacks.addErrorListener(new RequestCallbacks.ErrorListener() {

			@Override
			public void onError(int seq, int arg1) {
				// An error whose arg1 is 0 reaches the listener as nothing at all; any other error
				// reports -2.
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

		// The response is read before cancelling because cancelRequest removes it from
		// responseQueue and unhooks the callbacks.
		cancelRequest();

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
			notifyResult(packetParser, result, null);
			break;

		// Code 2 clears the login flag and session id before the listener hears of it.
		case 2:
			Logger.error(tag, "this error code is " + result, context);
			SdkSettings.loggedIn = false;
			SdkSettings.sessionId = null;

			notifyResult(packetParser, result, null);
			break;

		default:
			Logger.error(tag, "this error code is " + result, context);
			notifyResult(packetParser, result, null);
			break;
		}
	}

	private int sendRequest() {
		ResponseData responseData = new ResponseData();
		NetworkManager networkManager = NetworkManager.getInstance();
		ProtocolHelper _h = ProtocolHelper.getInstance();

		requestId = networkManager.send(
				_h.lookupName(command, ServiceConstants.encodedValueH),
				buildRequestBody(), responseData, null, requestCallbacks,
				context);

		responseQueue.put(requestId, responseData);

		return requestId;
	}

	private byte[] buildRequestBody() {
		return new RequestPacker((byte) 0x00, command, context)
				.buildPacketWithParams(buildParams());
	}

	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);

		EmptyValueMap<String, String> params = new EmptyValueMap<String, String>();
		params.putWithEmptyDefault("AccountType", accountType);
		params.putWithEmptyDefault("Content", content);
		// ImageData is sent only when execute received non-empty bytes, which it stores
		// Base64-encoded.
		if (imageData != null) {
			params.putWithEmptyDefault("ImageData", imageData);
		}
		return params;
	}

	public int execute( String content ,String accountType, byte[] imageData,Context context, NdCallbackListener listener) {
		this.accountType = accountType;
		this.content = content;
		if (imageData != null && imageData.length > 0) {
			this.imageData = new String(Base64Utils.encode(imageData));
		}
		this.context = context;
		this.listener = listener;

		registerListeners();

		Logger.debug(tag, "begin request data!", context);

		return sendRequest();
	}
}
