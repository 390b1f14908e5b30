package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdPartyPlatform;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the third-party platform list and, as a side effect, sets SdkSettings.hasAttention.
 */
public class ThirdPlatformListRequest extends BaseRequest<List<NdThirdPartyPlatform>> {

	private short command = 0x0027;

	// hash map fields
	private HashMap<Integer, ResponseData> responseQueue = new HashMap<Integer, ResponseData>();

	// callback listener fields
	private RequestCallbacks requestCallbacks;

	// specific request fields
	private int requestId;
	private PacketParser packetParser;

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
					// An exception whose arg1 is 0 is not reported; any other exception reports -2
					// with no list.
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
			parsePlatforms(result);
			break;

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
				_h.lookupName(command, ServiceConstants.encodedValueC),
				buildRequestBody(), responseData, null, requestCallbacks,
				context);

		responseQueue.put(requestId, responseData);

		return requestId;
	}

	private void parsePlatforms(int result) {
		JSONArray array = packetParser.getJsonArray("ThirdPlatformList");
		
		// The listener always gets a non-null Vector, which is empty when ThirdPlatformList is
		// absent.
		@SuppressWarnings("unchecked")
		Vector<NdThirdPartyPlatform> platforms = new Vector<NdThirdPartyPlatform>();
				
		// One try wraps the whole loop, so a bad entry stops parsing. Entries before it are kept
		// and the rest are dropped.
		try {
			if (null != array) {
				int count = array.length();
				JSONObject jsonObject;
				String type, name, checkSum;
				int clientLogin;
				for (int i = 0; i < count; i++) {
					jsonObject = array.getJSONObject(i);
					type = jsonObject.getString("PlatformType");
					name = jsonObject.getString("PlatformName");
					checkSum = jsonObject.getString("CheckSum");
					// A missing ClientLogin defaults to 1.
					clientLogin = jsonObject.optInt("ClientLogin", 1);
					platforms.add(new NdThirdPartyPlatform(type, name, checkSum, clientLogin));					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String hasAttentionStr = packetParser.getString("HasAttention");

		// Null or blank HasAttention counts as 0, and any non-zero number sets the flag.
		// Non-numeric text makes Integer.parseInt throw before the listener is notified.
		if (hasAttentionStr == null || hasAttentionStr.trim().equals("".trim())) {
			hasAttentionStr = "0";
		}

		SdkSettings.hasAttention = Integer.parseInt(hasAttentionStr) != 0;

		notifyResult(packetParser, result, platforms);
	}
	
	private byte[] buildRequestBody() {
		return new RequestPacker((byte) 0x00, command, context)
				.buildPacketWithParams(buildParams());
	}

	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		// No parameters are sent, but the empty map still goes through buildPacketWithParams.
		return new HashMap<String, String>();
	}

	public int execute(Context context, NdCallbackListener<List<NdThirdPartyPlatform>> listener) {
		this.context = context;
		this.listener = listener;

		registerListeners();

		Logger.debug(tag, "begin request data!", context);

		return sendRequest();
	}
}
