/*
 * Uploads score entries for one or more leaderboards as a JSON body under command 501 to the rank
 * server, and reports only the outcome. requestUpload stores the list and listener and creates
 * callbacks filtered on the request id. makePacket turns the list into a LeaderBoardList object in
 * UTF-8. onResponse matches the reply to the stored ResponseData, unregisters, validates the
 * packet and passes the getSequence value to the listener with no result object. Transport
 * failures report -2, and empty or invalid data reports -3.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdUploadRankInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadRankRequest extends BaseRequest {
	private PacketParser responseParser;
	private RequestCallbacks callbacks;
	private List<NdUploadRankInfo> rankInfos;
	private int requestId;
	private HashMap<Integer, ResponseData> responseMap = new HashMap<Integer, ResponseData>();
	private final short commandId = 501;

	/**
	 * The listeners act only when the sequence equals requestId. Error and exception listeners
	 * also require a non-zero code.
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
	 * The ResponseData is looked up before cleanup removes it, and cleanup runs ahead of every
	 * notification below.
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

		// 0 is logged as success, 2 also clears the SdkSettings login state and session id, and
		// any other value is forwarded as it is.
		int version = responseParser.getSequence();
		switch (version) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			notifyListener(responseParser, version, null);
			break;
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
				ProtocolHelper.getInstance().buildAddress(501, ServerConfig.rankServer),
				makePacket(), responseData, null, callbacks, context);
		responseMap.put(requestId, responseData);
		return requestId;
	}

	/**
	 * A JSON or encoding failure falls back to a one-byte zero body, so sendRequest always gets a
	 * packet.
	 */
	private byte[] makePacket() {
		byte[] packet = null;

		RequestPacker packer = new RequestPacker((byte) 0,
				commandId, context);
		byte[] body = null;
		try {
			body = makeBody().toString().getBytes("utf-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (body == null) {
			packet = packer.buildPacketWithBody(new byte[1]);
		} else {
			packet = packer.buildPacketWithBody(body);
		}

		return packet;
	}

	/**
	 * A null list yields {"LeaderBoardList":[]}. The three scores and the board id are put as
	 * their getters return them. DisplayText is added only when it is non-null, not the literal
	 * text "null" and not blank, so "null" and "  " are left out while "Top!" is sent.
	 */
	private JSONObject makeBody() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		int length = rankInfos == null ? 0 : rankInfos.size();
		for (int i = 0; i < length; i++) {
			NdUploadRankInfo rankInfo = rankInfos.get(i);
			JSONObject entry = new JSONObject();
			entry.put("LeaderBoardId", rankInfo.getLeaderBoardId());
			entry.put("CurrentScore", rankInfo.getCurrentScore());
			entry.put("HighScore", rankInfo.getHighScore());
			entry.put("LowScore", rankInfo.getLowScore());

			if (rankInfo.getDisplayText() != null
					&& !rankInfo.getDisplayText().equals("null")
					&& !rankInfo.getDisplayText().trim().equals("".trim()))
				entry.put("DisplayText", rankInfo.getDisplayText());
			jsonArray.put(entry);
		}
		JSONObject body = new JSONObject();
		body.put("LeaderBoardList", jsonArray);
		return body;
	}
	
	/**
	 * Context and listener are set before setCallbacks and sendRequest, because both are used
	 * while the packet is built and when replies are handled.
	 */
	public int requestUpload(List<NdUploadRankInfo> uploadList, Context context, NdCallbackListener<Integer> listener) {
		this.context = context;
		this.listener = listener;
		this.rankInfos = uploadList;
		setCallbacks();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
