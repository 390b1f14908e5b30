/*
 * Fetches the text of one message by id and returns it to the caller wrapped in an NdMsgContent.
 * request stores the id, context and listener, builds callbacks that filter on the current
 * sequence id, and submits a packet whose only parameter is MsgId. On a matching success callback,
 * handleResponse checks the body and reads the status. On status 0, parseContent copies the
 * Content field into the result. Other statuses and failures report null.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdMsgContent;

import java.util.HashMap;

/**
 * Requests the content of a single message (command 404).
 */
public class MsgContentRequest extends BaseRequest {
	private final short commandId = 404;
	private RequestCallbacks listener4;
	/**
	 * Receive buffer per sequence id, kept until handleResponse looks it up and releases it.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	private int requestId;
	private PacketParser response;
	private String msgId;

	private void setUpListeners() {
		listener4 = new RequestCallbacks();
		listener4.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int seq, int version) {
				if (seq == requestId)
					handleResponse(seq);
			}
		});
		listener4.setErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int seq, int errorCode) {
				// A zero error code is ignored for any sequence; a nonzero one on the current
				// sequence reports -2.
				if (errorCode == 0)
					return;

				if(seq == requestId)
					notifyResult(response, -2, null);
			}
		});
		listener4.setExceptionListener(new RequestCallbacks.ExceptionListener() {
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
			NetworkManager.getInstance().cancelRequest(requestId, listener4);
			pendingRequests.remove(requestId);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	private void handleResponse(int seq) {
		ResponseData responseData = pendingRequests.get(seq);
		// Ordered after the lookup, since releaseRequest removes the entry that the lookup reads.
		releaseRequest();

		// An absent or empty body reports -3, the same code as a packet that fails isValid.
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

		// The status is read via getSequence: 2 also invalidates the shared session state in
		// SdkSettings, and any nonzero value reports null content.
		int error = response.getSequence();
		switch (error) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			parseContent(error);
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
    /**
     * Only called for status 0; the content is whatever string the parser returns for Content.
     */
    private void parseContent(int error) {
    	NdMsgContent ndMsgContent = new NdMsgContent();
    	ndMsgContent.setContent(response.getString("Content"));
    	notifyResult(response, error, ndMsgContent);
	}
	private int sendRequest() {
		ResponseData responseData = new ResponseData();
		requestId = NetworkManager.getInstance().submitRequest(
				ProtocolHelper.getInstance().lookupName(commandId, ServiceConstants.encodedValueH), buildRequestBody(), responseData,
				null, listener4, context);
		pendingRequests.put(requestId, responseData);
		return requestId;
	}
	private byte[] buildRequestBody() {
		RequestPacker pk = new RequestPacker((byte)0, commandId, context);
		byte[] body = pk.buildPacketWithParams(buildParams());
		return body;
	}
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);

		EmptyValueMap<String, String> params = new EmptyValueMap<String, String>();
		// The message id is the only request field.
		params.putWithEmptyDefault("MsgId", this.msgId);

		return params;
	}
	/**
	 * msgId is stored before sendRequest because buildParams reads it while the packet is built.
	 * Returns the sequence id of the submission.
	 */
	public int request(String msgId, Context context, NdCallbackListener l) {
		this.msgId = msgId;
		super.context = context;
		super.listener = l;

		setUpListeners();

		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
