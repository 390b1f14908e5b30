/*
 * Fetches the app's merchant name and service phone and hands them to the caller's
 * NdCallbackListener. request stores the context and listener, builds fresh RequestCallbacks, and
 * submits a packet with no parameters through NetworkManager. The sequence id it gets back becomes
 * requestId and keys the ResponseData buffer in pendingRequests. Callbacks for any other sequence
 * are dropped. A matching success callback runs handleResponse, which parses the reply and reports
 * a status code with either an NdAppServProInfo or null.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAppServProInfo;

import java.util.HashMap;

/**
 * Requests the merchant and service phone of the app (command 461).
 */
public class AppServProInfoRequest extends BaseRequest {
	private final short commandId = 461;
	private RequestCallbacks listener2;
	/**
	 * Holds the receive buffer for each submitted sequence id until its reply is handled;
	 * handleResponse reads the entry before releaseRequest removes it.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	/**
	 * Sequence id of the latest submission; a second call to request overwrites it, so replies to
	 * the earlier call stop matching and are ignored.
	 */
	private int requestId;
	/**
	 * Parser of the last reply; it stays null until one arrives, so failures before that pass null
	 * to notifyResult.
	 */
	private PacketParser response;

	private void setUpListeners() {
		listener2 = new RequestCallbacks();
		listener2.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int seq, int version) {
				if (seq == requestId)
					handleResponse(seq);
			}
		});
		listener2.setErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int seq, int errorCode) {
				// An error with code 0 is dropped before the sequence is even compared.
				if (errorCode == 0)
					return;

				if(seq == requestId)
					notifyResult(response, -2, null);
			}
		});
		listener2.setExceptionListener(new RequestCallbacks.ExceptionListener() {
			@Override
			public void onException(int seq, int errorCode, Exception e) {
				if(seq == requestId) {
					if(errorCode == 0)
						return;

					notifyResult(response, -2, null);
				}
			}
		});
	}
	private void releaseRequest() {
		try{
			NetworkManager.getInstance().cancelRequest(requestId, listener2);
			pendingRequests.remove(requestId);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	private void handleResponse(int seq) {
		ResponseData responseData = pendingRequests.get(seq);
		// This must come after the get above: releaseRequest removes the map entry, and the local
		// reference keeps the buffer usable.
		releaseRequest();

		// A missing or empty body is reported as -3, the same code as an unparsable packet;
		// transport errors and exceptions use -2 instead.
		if(responseData.getData() == null || responseData.getData().length == 0) {
			notifyResult(response, -3, null);
			return;
		}

		response = new PacketParser(responseData.getData());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			notifyResult(response, -3, null);
			return;
		}

		// The status comes from getSequence: 0 builds the result, 2 clears the shared session flag
		// and token in SdkSettings before reporting, and any other value is passed to the caller
		// unchanged.
		int error = response.getSequence();
		switch (error) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			handleSuccess(error);
			break;
		case 2:
			Logger.error(tag, "this error code is " + error, context);
			SdkSettings.sessionValid = false;
			SdkSettings.sessionToken = null;
			notifyResult(response, error, null);
			break;
		default:
			Logger.error(tag, "this error code is " + error, context);
			notifyResult(response, error, null);
			break;
		}
	}
	private int sendRequest() {
		ResponseData responseData = new ResponseData();
		requestId = NetworkManager.getInstance().submitRequest(
				ProtocolHelper.getInstance().lookupName(commandId, ServiceConstants.encodedValueH), buildRequestBody(), responseData,
				null, listener2, context);
		pendingRequests.put(requestId, responseData);
		return requestId;
	}
	private byte[] buildRequestBody() {
		RequestPacker pk = new RequestPacker((byte)0, commandId, context);		
		byte[] body = pk.buildPacket();
		return body;
	}
	/**
	 * Only reached from status 0, so the code passed on is always 0; both fields are read as
	 * strings from the parsed reply.
	 */
	private void handleSuccess(int error) {
        NdAppServProInfo appServProInfo = new NdAppServProInfo();
        appServProInfo.setMerchant(response.getString("Merchant"));
        appServProInfo.setServicePhone(response.getString("ServicePhone"));        
        notifyResult(response, error, appServProInfo);
	}
	/**
	 * Context and listener must be set before setUpListeners and sendRequest, because the packet
	 * builder reads the context. Returns the sequence id of the submission.
	 */
	public int request(Context context, NdCallbackListener<NdAppServProInfo> l) {
		super.context = context;
		super.listener = l;

		setUpListeners();

		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
