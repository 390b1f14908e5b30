/*
 * Fetches the account-name history for this device. start reads the account name, registers
 * callbacks and sends one request whose body carries the device id and that name. NetworkManager
 * answers through RequestCallbacks, whose listeners act only when the id matches the stored
 * requestId. handleResponse then takes the buffered ResponseData from pendingRequests, parses it
 * and routes by the packet's sequence code. On code 0 the comma-separated list is cached in
 * AccountCache and delivered; other outcomes reach finish with a code and a null result.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountListRequest extends BaseRequest {

	private PacketParser response;
	private RequestCallbacks requestCallBacks;
	/**
	 * Maps each sent request id to the ResponseData buffer handed to NetworkManager; sendRequest
	 * adds the entry and cancelRequest removes it.
	 */
	private HashMap<Integer, ResponseData> pendingRequests;
	private DeviceInfo deviceInfo;
	private boolean needsRefresh = true;
	private int requestId;
	private String accountName = null;
	private short requestType = 92;

	public AccountListRequest() {
		this.pendingRequests = new HashMap<Integer, ResponseData>();
	}

	/**
	 * Must run before sendRequest, which passes requestCallBacks to NetworkManager. Callbacks
	 * carrying another request's id are ignored, and errors or exceptions with a nonzero code for
	 * the current request are reported to the listener as -2.
	 */
	private void registerCallbacks() {
		this.requestCallBacks = new RequestCallbacks();
		this.requestCallBacks
				.setSuccessListener(new RequestCallbacks.SuccessListener() {

					public void onSuccess(int requestId, int responseCode) {
						if (requestId == AccountListRequest.this.requestId) {
							AccountListRequest.this.handleResponse(requestId);
						}
					}
				});
		
		this.requestCallBacks
				.setErrorListener(new RequestCallbacks.ErrorListener() {
					public void onError(int requestId, int errorCode) {
						if ((errorCode != 0)
								&& (requestId == AccountListRequest.this.requestId)) {
							AccountListRequest.this.finish(
									AccountListRequest.this.response, -2, null);
						}
					}
				});
		
		this.requestCallBacks
				.setExceptionListener(new RequestCallbacks.ExceptionListener() {
					public void onException(int requestId, int errorCode,
							Exception exception) {
						if ((requestId == AccountListRequest.this.requestId)
								&& (errorCode != 0)) {
							AccountListRequest.this.finish(
									AccountListRequest.this.response, -2, null);
						}
					}
				});
	}

	/**
	 * Splits the field on commas; for "a,,b," the list is [a, "", b], because split drops only
	 * trailing empty strings. An empty or null field gives an empty list, which still replaces the
	 * cached history and is delivered with code 0.
	 */
	private void saveAccountList() {
		String userNameList = this.response.getString(StringCodec.decode("BE9C9C908A918BB3968C8B"));
		String[] accountList=null;
		ArrayList<String> arrayList = new ArrayList<String>();
		if(!TextUtils.isEmpty(userNameList)){
			accountList = userNameList.split(",");
			for (int i = 0; i < accountList.length; i++) {
				arrayList.add(accountList[i]);
			}
		}
		AccountCache.setHistory(arrayList);
		finish(this.response, 0, arrayList);
	}

	/**
	 * The buffer is looked up before cancelRequest, because that call deletes the map entry. Empty
	 * data or a packet that fails validation finishes with -3; code 2 also clears the logged-in
	 * flag and the session id before finishing.
	 */
	private void handleResponse(int requestId) {
		ResponseData localResponseData = (ResponseData) this.pendingRequests
				.get(Integer.valueOf(requestId));
		cancelRequest();
		if ((localResponseData.getData() != null)
				&& (localResponseData.getData().length != 0)) {
			this.response = new PacketParser(localResponseData.getData());
			if (!this.response.isValid()) {
				Logger.error(this.tag, "Invalid data!", this.context);
				finish(this.response, -3, null);
			} else {
				int sequence = this.response.getSequence();
				Log.d("accountlist code is", String.valueOf(sequence));
				switch (sequence) {
				case 0:
					saveAccountList();
					break;
				case 2:
					SdkSettings.loggedIn = false;
					SdkSettings.sessionId = null;
					finish(this.response, sequence, null);
					break;
				default:
					Logger.error(this.tag, "this error code is " + sequence,
							this.context);
					finish(this.response, sequence, null);

					break;
				}

			}
		} else {
			finish(this.response, -3, null);
		}
	}

	/**
	 * Unregisters the callbacks and forgets the buffer; any exception is printed and swallowed, so
	 * handleResponse still goes on to parse the reply.
	 */
	private void cancelRequest() {
		try {
			NetworkManager.getInstance().removeRequest(this.requestId,
					this.requestCallBacks);
			this.pendingRequests.remove(Integer.valueOf(this.requestId));
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * The id returned by send becomes requestId, the value the listeners compare against, and keys
	 * the buffer that handleResponse later reads.
	 */
	private int sendRequest() {
		ResponseData localResponseData = new ResponseData();
		this.requestId = NetworkManager
				.getInstance().send(
						ProtocolHelper.getInstance().buildHeader(this.requestType, ServiceConstants.commonServer), buildRequestBody(),
						localResponseData, null, this.requestCallBacks,
						this.context);
		this.pendingRequests.put(Integer.valueOf(this.requestId),
				localResponseData);
		return this.requestId;
	}

	private byte[] buildRequestBody() {
		RequestPacker localRequestPacker = new RequestPacker(
				(byte) 0, this.requestType,
				this.context);
		return localRequestPacker.buildPacketWithParams(buildParams());
	}

	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", this.context);
		EmptyValueMap<String, String> localEmptyValueMap = new EmptyValueMap<String, String>();
		localEmptyValueMap.putWithEmptyDefault(StringCodec.decode("B6B2ACB6"), DeviceInfo.getDeviceId(this.context));
		localEmptyValueMap.putWithEmptyDefault(StringCodec.decode("B6B2BAB6"), this.accountName);
		return localEmptyValueMap;
	}

	public void start(Context context, NdCallbackListener callbackListener) {
		this.context = context;
		this.listener = callbackListener;
		this.deviceInfo = new DeviceInfo();
		this.accountName = deviceInfo.getAccountName(context);
		// With no account name, finish reports 7 and no request is sent.
		if( this.accountName == null){
			// response has not been set yet on this path, so finish receives null as the packet.
			finish( response, 7, null);
			return;
		}
		registerCallbacks();
		Logger.debug(this.tag, "begin request data!", context);
		sendRequest();
	}
}
