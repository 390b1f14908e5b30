package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the third-party account types; the request carries no parameters.
 */
public class ThirdAccountTypeListRequest extends BaseRequest<List<NdThirdAccountTypeInfo>> {

	// final fields first
	private final short command = 0x0026;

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
				// An error whose arg1 is 0 is dropped without any callback to the listener.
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

		// The response is read before cancelRequest removes it from responseQueue.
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

		// Only code 0 parses the list; code 2 also clears the login flag and session id.
		switch (result) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			parseAccountTypes(result);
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

	private void parseAccountTypes(int commandId) {
		// This stays null when AccountList is missing or empty, so the listener then gets null
		// rather than an empty list.
		List<NdThirdAccountTypeInfo> accountTypeInfos = null;
		JSONArray jsonArray = packetParser.getJsonArray("AccountList");
		if (null != jsonArray && jsonArray.length() > 0) {
			accountTypeInfos = new ArrayList<NdThirdAccountTypeInfo>();
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				// A JSONException drops only this entry; AccountType and AccountName are required.
				try {
					JSONObject aThirdApp = jsonArray.getJSONObject(i);
					NdThirdAccountTypeInfo accountTypeInfo = new NdThirdAccountTypeInfo();
					accountTypeInfo.setAccountType(aThirdApp.getInt("AccountType"));
					accountTypeInfo.setAccountName(aThirdApp.getString("AccountName"));
					// A missing HasAccessToken counts as 1 and so marks the account validated; any
					// other value leaves it unvalidated.
					int hasAccessToken = aThirdApp.optInt("HasAccessToken", 1);
					accountTypeInfo.setValidated(hasAccessToken == 1);
					
					accountTypeInfos.add(accountTypeInfo);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		notifyResult(packetParser, commandId, accountTypeInfos);
	}

	private byte[] buildRequestBody() {
		// buildPacket is used because no parameters are sent.
		return new RequestPacker((byte) 0x00, command, context)
				.buildPacket();
	}

	
	public int execute(Context context, NdCallbackListener<List<NdThirdAccountTypeInfo>> listener) {
		this.context = context;
		this.listener = listener;

		registerListeners();

		Logger.debug(tag, "begin request data!", context);

		return sendRequest();
	}
}
