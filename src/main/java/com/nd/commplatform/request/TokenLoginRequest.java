/*
 * Refreshes a session from a numeric user id. start stores the id, registers callbacks and sends
 * one request whose single parameter is that id as a string. On a matching success callback,
 * handleResponse parses the reply. Code 0 copies the uin, session id and user name into
 * SdkSettings and marks the token refreshed; code 2 drops the login and the session id; 90002
 * drops the login and reloads only the user name. Every valid reply then reaches finish with its
 * own code and a null result; transport errors give -2 and empty or invalid replies -3.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class TokenLoginRequest extends BaseRequest {
	private PacketParser response;
	private RequestCallbacks requestCallBacks;
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	private final short requestType = 90;
	private int userId;
	private int requestId;

	/**
	 * Only SdkSettings.userName is written, read with the same encoded key that saveSession uses
	 * for the name; the uin and the session id keep their values.
	 */
	private void clearSession() {
		String report = StringCodec.decode("AA8C9A8DB19E929A");
		SdkSettings.userName = response.getString(report);
	}

	/**
	 * Overwrites the uin, session id and user name straight from the reply, then sets
	 * tokenRefreshed, which happens only on the code 0 path.
	 */
	private void saveSession(int sequence) {
		SdkSettings.uin = this.response.getString(StringCodec.decode("AA9691"));
		SdkSettings.sessionId = this.response
				.getString(StringCodec.decode("AC9A8C8C969091B69B"));

		SdkSettings.userName = this.response
				.getString(StringCodec.decode("AA8C9A8DB19E929A"));
		SdkSettings.tokenRefreshed = true;
	}

	private void cancelRequest() {
		try {
			NetworkManager.getInstance().removeRequest(this.requestId, this.requestCallBacks);
			pendingRequests.remove(Integer.valueOf(this.requestId));
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * The buffer is fetched before cancelRequest, because that call deletes it. The switch only
	 * updates state; the single finish after it reports every valid code, including 0 and 90002,
	 * with a null result.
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
				switch (sequence) {
				case 0:
					Logger.debug(this.tag, "success request data!", this.context);
					saveSession(sequence);
					break;
				case 2:
					Logger.error(this.tag, "this error code is " + sequence,
							this.context);
					SdkSettings.loggedIn = false;
					SdkSettings.sessionId = null;
					break;
				case 90002:
					Logger.error(this.tag, "this error code is " + sequence,
							this.context);
					SdkSettings.loggedIn = false;
					clearSession();
					break;
				default:
					Logger.error(this.tag, "this error code is " + sequence,
							this.context);
					break;
				}
				finish(this.response, sequence, null);
			}
		} else {
			finish(this.response, -3, null);
		}
	}

	/**
	 * Must run before sendRequest. Callbacks for other ids are ignored, and a nonzero error or
	 * exception code finishes with -2.
	 */
	private void registerCallbacks() {
		this.requestCallBacks = new RequestCallbacks();
		this.requestCallBacks
				.setSuccessListener(new RequestCallbacks.SuccessListener() {
					public void onSuccess(int requestId, int errorCode) {
						if (requestId == TokenLoginRequest.this.requestId) {
							TokenLoginRequest.this.handleResponse(requestId);
						}
					}
				});
		this.requestCallBacks
				.setErrorListener(new RequestCallbacks.ErrorListener() {
					public void onError(int requestId, int errorCode) {
						if ((errorCode != 0)
								&& (requestId == TokenLoginRequest.this.requestId)) {
							TokenLoginRequest.this.finish(
									TokenLoginRequest.this.response, -2, null);
						}
					}
				});
		this.requestCallBacks
				.setExceptionListener(new RequestCallbacks.ExceptionListener() {
					public void onException(int requestId, int errorCode,
							Exception exception) {
						if ((requestId == TokenLoginRequest.this.requestId)
								&& (errorCode != 0))
							TokenLoginRequest.this.finish(
									TokenLoginRequest.this.response, -2, null);
					}
				});
	}

	/**
	 * Builds the header and the body first, passes them to send, stores the returned id as
	 * requestId, then records the buffer under that id for handleResponse.
	 */
	private int sendRequest() {
		ResponseData localResponseData = new ResponseData();
		ResponseData res;
		NetworkManager nm = NetworkManager.getInstance();
		String request = ProtocolHelper.getInstance().buildHeader(requestType, ServiceConstants.commonServer);
		byte[] rbody = buildRequestBody();
		
		res = localResponseData;
		int nrId = nm.send(request, rbody, res, null, this.requestCallBacks, this.context);
		this.requestId = nrId;
		
		this.pendingRequests.put(Integer.valueOf(this.requestId), localResponseData);
		return this.requestId;
	}

	private byte[] buildRequestBody() {
		RequestPacker localRequestPacker = new RequestPacker(
				(byte) 0, requestType,
				this.context);
		return localRequestPacker.buildPacketWithParams(buildParams());
	}

	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", this.context);
		EmptyValueMap<String, String> localEmptyValueMap = new EmptyValueMap<String, String>();
		// The int id is sent as decimal text, so 12345 becomes "12345".
		localEmptyValueMap.putWithEmptyDefault(StringCodec.decode("AA9691"),
				String.valueOf(this.userId));
		return localEmptyValueMap;
	}

	/**
	 * Returns the id NetworkManager assigned, the same id the callbacks compare against.
	 */
	public int start(int userId, Context context,
			NdCallbackListener callbackListener) {
		this.userId = userId;
		this.context = context;
		this.listener = callbackListener;
		registerCallbacks();
		Logger.debug(this.tag, "begin request data!", context);
		return sendRequest();
	}
}
