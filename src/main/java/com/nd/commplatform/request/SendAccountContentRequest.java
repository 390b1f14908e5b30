/*
 * Sends content tied to an account id and account type under command 432 to the account server,
 * and reports only the outcome to the listener. sendAccountContent records the inputs and creates
 * callbacks filtered on the request id. sendRequest stores the ResponseData that the network layer
 * fills. onResponse then unregisters, checks the packet and passes the getSequence value to the
 * listener with no result object, including when it is 0. Failures before a valid packet map to -2
 * for error or exception callbacks and to -3 for empty or invalid data.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class SendAccountContentRequest extends BaseRequest {
	private PacketParser responseParser;
	private RequestCallbacks callbacks;
	private String accountId;
	private String content;
	private int accountType;
	private int requestId;
	private HashMap<Integer, ResponseData> responseMap = new HashMap<Integer, ResponseData>();
	private final short commandId = 432;

	/**
	 * Each listener matches on requestId, so replies for other requests are ignored. Error and
	 * exception callbacks act only on non-zero codes.
	 */
	private void setCallbacks() {
		callbacks = new RequestCallbacks();
		// 设置请求成功的回调处理函数
		callbacks.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int sequence, int packetId) {
				if (sequence == requestId) {
					onResponse(sequence);
				}
			}
		});
		// 设置服务器返回失败状况的回调处理函数
		callbacks.setErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int sequence, int errorCode) {
				if (errorCode != 0 && sequence == requestId) {
					notifyListener(responseParser, -2, null);
				}
			}
		});

		// 设置IO异常或网络未连接状况下的回调处理函数
		callbacks.setExceptionListener(new RequestCallbacks.ExceptionListener() {
			@Override
			public void onException(int sequence, int errorCode, Exception e) {
				if (sequence == requestId && errorCode != 0) {
					notifyListener(responseParser, -2, null);
				}
			}
		});
	}

	/**
	 * The ResponseData is read before cleanup removes it from responseMap. Cleanup happens first,
	 * so every outcome below is reported after unregistering.
	 */
	private void onResponse(int sequence) {
		ResponseData responseData = responseMap.get(sequence);

		cleanup();

		if (responseData.getData() == null || responseData.getData().length == 0) {
			notifyListener(responseParser, -3, null);
			return;
		}

		responseParser = new PacketParser(responseData.getData());
				
		if (!responseParser.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			notifyListener(responseParser, -3, null);
			return;
		}

		int version = responseParser.getSequence();
		switch (version) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			notifyListener(responseParser, version, null);
			break;
		// Besides notifying, value 2 resets the shared SdkSettings login flag and session id.
		case 2:
			Logger.error(tag, "this error code is " + version, context);
			SdkSettings.loggedIn = false;
			SdkSettings.sessionId = null;
			notifyListener(responseParser, version, null);
			break;
		default:
			Logger.error(tag, "this error code is " + version, context);
			notifyListener(responseParser, version, null);
			break;
		}
	}

	private void cleanup() {
		try {
			NetworkManager.getInstance().unregister(requestId, callbacks);
			responseMap.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int sendRequest() {
		ResponseData responseData = new ResponseData();
		requestId = NetworkManager.getInstance().send(
				ProtocolHelper.getInstance().buildAddress(432, ServerConfig.accountServer),
				makePacket(), responseData, null, callbacks, context);
		responseMap.put(requestId, responseData);
		return requestId;
	}

	private byte[] makePacket() {
		RequestPacker packer = new RequestPacker((byte) 0,
				commandId, context);
		byte[] packet = packer.buildPacketWithParams(makeParams());
		return packet;
	}

	/**
	 * Three parameters are sent: AccountId, AccountType as a decimal string, and Content, each
	 * inserted through putWithEmptyDefault.
	 */
	private HashMap<String, String> makeParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		EmptyValueMap<String, String> params = new EmptyValueMap<String, String>(); 
		params.putWithEmptyDefault("AccountId", accountId);
		params.putWithEmptyDefault("AccountType", String.valueOf(accountType));
		params.putWithEmptyDefault("Content", content);
		return (HashMap<String, String>) params;
	}
	
	/**
	 * The fields have to be set before sendRequest because makeParams reads them while the packet
	 * is built. The returned value is the request id that the callbacks filter on.
	 */
	public int sendAccountContent(String accountId, int accountType, String content, Context context, NdCallbackListener listener) {
		this.accountId = accountId;
		this.content = content;
		this.accountType = accountType;
		this.context = context;
		this.listener = listener;
		setCallbacks();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
