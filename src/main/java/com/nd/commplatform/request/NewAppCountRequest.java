/*
 * Asks the server how many new products appeared since a given time. start stores lastTime,
 * registers callbacks and sends one request whose only parameter is LastTime. The matching success
 * callback hands the reply to handleResponse, which validates it. On packet code 0 it reads
 * ProductNum from the reply's JSON into an NdNewAppCount for the listener. Other codes, including
 * 2, go to finish with a null result, and no SdkSettings state is changed.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdNewAppCount;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAppCountRequest extends BaseRequest {
	
	private PacketParser response;
	/**
	 * Maps each sent request id to its ResponseData buffer; sendRequest adds the entry and
	 * cancelRequest removes it.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	private final short requestType = 54;
	private int requestId;
	private RequestCallbacks requestCallBacks;
	
	private String lastTime;
	
	
	/**
	 * Must run before sendRequest so the callbacks object exists when it is sent. Only callbacks
	 * for the current requestId act; a nonzero error or exception code finishes with -2.
	 */
	private void registerCallbacks() {
		requestCallBacks = new RequestCallbacks();		
		
		requestCallBacks.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int id, int responseCode) {
				if (id == requestId) {
					handleResponse(id);
				}
			}
		});
		
		requestCallBacks.setErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int id, int errorCode) {
				if ((errorCode != 0) && (id == requestId)) {
					finish(response, -2, null);
				}
			}
		});
		
		requestCallBacks.setExceptionListener(new RequestCallbacks.ExceptionListener() {
			@Override
			public void onException(int id, int errorCode, Exception exception) {
				if ((id == requestId) && (errorCode != 0)) {
					finish(response, -2, null);
				}
			}
		});
	}
	
	private void cancelRequest() {
		try {
			NetworkManager.getInstance().removeRequest(this.requestId, requestCallBacks);
			pendingRequests.remove(this.requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The buffer is fetched before cancelRequest, because that call removes it from
	 * pendingRequests. An invalid packet returns early after finishing with -3; an empty one also
	 * finishes with -3.
	 */
	private void handleResponse(int requestId) {
		ResponseData responseData = pendingRequests.get(requestId);
		cancelRequest();
		if ((responseData.getData() != null) && (responseData.getData().length != 0)) {
			response = new PacketParser(responseData.getData());
			if (!response.isValid()) {
				Logger.error(tag, "Invalid data!", context);
				finish(response, -3, null);
				return;
			}
			int sequence = response.getSequence();
			switch (sequence) {
			case 0:
				Logger.debug(tag, "success request data!", context);
				deliverResult(sequence);
				break;
			case 2:
				Logger.error(tag, "this error code is " + sequence, context);
				finish(response, sequence, null);
				break;
			default:
				Logger.error(tag, "this error code is " + sequence, context);
				finish(response, sequence, null);
				break;
			}

		} else {
			finish(response, -3, null);
		}
	}
	
	
	private int sendRequest() {
		ResponseData responseData = new ResponseData();
		requestId = NetworkManager.getInstance().send(ProtocolHelper.getInstance().buildHeader(requestType, ServiceConstants.commonServer), buildRequestBody(), responseData, null, requestCallBacks, context);
		pendingRequests.put(requestId, responseData);
		return requestId;		
	}
	
	
	/**
	 * Both setters run only after both JSON reads succeed, so a missing ProductNum, CurrentTime or
	 * NewProductNum leaves the object with neither value set. The JSONException is printed, and
	 * that empty NdNewAppCount is still delivered with code 0.
	 */
	private void deliverResult(int sequence) {
		NdNewAppCount newAppCount = new NdNewAppCount();
		JSONObject respJSONObject = response.parseJson();
		
		try {
			JSONObject productNumJsonObj = respJSONObject.getJSONObject("ProductNum");
			String currentTime = productNumJsonObj.getString("CurrentTime");
			int newProductNum = productNumJsonObj.getInt("NewProductNum");
			
			newAppCount.setUpToTime(currentTime);
			newAppCount.setCount(newProductNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		finish(response, sequence, newAppCount);
	}
	
	

	private byte[] buildRequestBody() {
		RequestPacker requestPacker = new RequestPacker((byte)0, requestType, context);
		return requestPacker.buildPacketWithParams(buildParams());
		
	}
	
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		EmptyValueMap<String, String> params = new EmptyValueMap<String, String>();
		
		params.putWithEmptyDefault("LastTime", lastTime);

		return params;
	}
	
	/**
	 * Returns the id NetworkManager assigned, the same id the callbacks compare against.
	 */
	public int start(String lastTime, Context context, NdCallbackListener<NdNewAppCount> callbackListener) {
		this.lastTime = lastTime;		
		this.context = context;
		listener = callbackListener;
		registerCallbacks();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}

}
