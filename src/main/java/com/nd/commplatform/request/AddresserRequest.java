package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches the version of the service address list ("ver") and the name of the file that holds
 * it ("data") from the service base URL, as JSON text with no packet framing.
 */
public class AddresserRequest extends BaseRequest<HashMap<String, String>> {

	private RequestCallbacks requestHelper;
	private int requestId;
	private ResponseData responseData;

	private void registerListeners() {
		requestHelper = new RequestCallbacks();
		requestHelper.setSuccessListener(new RequestCallbacks.SuccessListener() {
			public void onSuccess(int id, int status) {
				if (id == requestId) {
					handleResponse();
				}
			}
		});
		requestHelper.setErrorListener(new RequestCallbacks.ErrorListener() {
			public void onError(int id, int errorCode) {
				if (errorCode != 0 && id == requestId) {
					notifyResult(null, -2, null);
				}
			}
		});
		requestHelper.setExceptionListener(new RequestCallbacks.ExceptionListener() {
			public void onException(int id, int errorCode, Exception e) {
				if (errorCode != 0 && id == requestId) {
					notifyResult(null, -2, null);
				}
			}
		});
	}

	private void handleResponse() {
		byte[] data = responseData.getData();
		if (data == null || data.length == 0) {
			notifyResult(null, -3, null);
			return;
		}
		try {
			JSONObject json = new JSONObject(new String(data, "utf-8"));
			HashMap<String, String> result = new HashMap<String, String>();
			result.put("ver", json.getString("ver"));
			result.put("data", json.getString("data"));
			notifyResult(null, 0, result);
		} catch (Exception e) {
			notifyResult(null, -3, null);
		}
	}

	public int start(Context context, NdCallbackListener<HashMap<String, String>> listener) {
		this.context = context;
		this.listener = listener;
		registerListeners();
		responseData = new ResponseData();
		requestId = NetworkManager.getInstance().fetch(ServiceConstants.SERVICE_BASE_URL, responseData, null,
				requestHelper, context);
		return requestId;
	}
}
