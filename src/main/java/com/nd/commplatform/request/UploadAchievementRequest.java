/*
 * Uploads achievement progress as a JSON body under command 510 to the rank server and reports
 * only the outcome. requestUpload saves the list and listener and sets up callbacks keyed on the
 * request id. makePacket serializes the list into an AchievementList object encoded as UTF-8. When
 * the reply for that id arrives, onResponse unregisters, validates the packet and passes the
 * getSequence value to the listener without a result object. -2 marks error or exception
 * callbacks, and -3 marks empty or invalid replies.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAchieveUnlockInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadAchievementRequest extends BaseRequest {
	private PacketParser responseParser;
	private RequestCallbacks callbacks;
	private List<NdAchieveUnlockInfo> achievements;
	private int requestId;
	/**
	 * Request id to the buffer filled by the network layer; the entry is removed once its reply is
	 * handled.
	 */
	private HashMap<Integer, ResponseData> responseMap = new HashMap<Integer, ResponseData>();
	private final short commandId = 510;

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
					notifyListener(responseParser,
							-2,
							null);
				}
			}
		});

		// 设置IO异常或网络未连接状况下的回调处理函数
		callbacks.setExceptionListener(new RequestCallbacks.ExceptionListener() {
			@Override
			public void onException(int sequence, int errorCode, Exception e) {
				if (sequence == requestId && errorCode != 0) {
					notifyListener(responseParser,
							-2,
							null);
				}
			}
		});
	}

	/**
	 * The buffer is taken from the map before cleanup removes it. Cleanup precedes every outcome,
	 * so callbacks are unregistered before the listener hears anything.
	 */
	private void onResponse(int sequence) {
		ResponseData responseData = responseMap.get(sequence);

		cleanup();

		if (responseData.getData() == null || responseData.getData().length == 0) {
			notifyListener(responseParser,
					-3, null);
			return;
		}

		responseParser = new PacketParser(responseData.getData());

		if (!responseParser.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			notifyListener(responseParser,
					-3, null);
			return;
		}

		// Only 0 counts as success. 2 additionally clears SdkSettings.loggedIn and sessionId, and
		// other values are forwarded unchanged.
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
				ProtocolHelper.getInstance().buildAddress(510, ServerConfig.rankServer),
				makePacket(), responseData, null, callbacks, context);
		responseMap.put(requestId, responseData);
		return requestId;
	}

	/**
	 * If building or encoding the JSON throws, a one-byte body holding a zero is sent instead, so
	 * a packet is always produced.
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
	 * A null list gives an empty array, so the body becomes {"AchievementList":[]}. CurrentValue
	 * is converted to a string, so a current value of 5 is sent as "5". AchievementId and
	 * DisplayText go in as their getters return them, and org.json's put drops a key whose value
	 * is null.
	 */
	private JSONObject makeBody() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		int length = achievements == null ? 0 : achievements.size();
		for (int i = 0; i < length; i++) {
			NdAchieveUnlockInfo achievement = achievements.get(i);
			JSONObject entry = new JSONObject();
			entry.put("AchievementId", achievement.getAchievementId());
			entry.put("CurrentValue", String.valueOf(achievement.getCurrentValue()));
			entry.put("DisplayText", achievement.getDisplayText());
			jsonArray.put(entry);
		}
		JSONObject body = new JSONObject();
		body.put("AchievementList", jsonArray);
		return body;
	}

	/**
	 * The list is kept by reference and read only when makePacket runs inside sendRequest. The
	 * return value is the request id.
	 */
	public int requestUpload(List<NdAchieveUnlockInfo> achievements, Context context, NdCallbackListener listener) {
		this.achievements = achievements;
		this.context = context;
		this.listener = listener;
		setCallbacks();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}

}
