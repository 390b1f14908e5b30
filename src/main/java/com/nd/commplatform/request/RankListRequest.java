/*
 * Fetches the list of leaderboards for one app id and hands it to the listener as a single page.
 * requestRankList stores its inputs and builds fresh callbacks, then sendRequest packs an AppId
 * parameter under command 502, sends it toward the rank server and files the returned request id
 * with its ResponseData. When the network layer reports success for that id, onResponse
 * unregisters, drops the entry and validates the packet. If the value read by getSequence is 0,
 * deliverResult turns the LeaderBoardList array into NdRankInfo items. Error and exception
 * callbacks for the id report -2, and empty or unreadable replies report -3.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdRankInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankListRequest extends BaseRequest {
	/**
	 * Set only in onResponse, so listeners notified before any reply has been parsed receive
	 * whatever value it holds then, which is null on a first request.
	 */
	private PacketParser responseParser;
	private RequestCallbacks callbacks;
	private int appId;
	private int requestId;
	/**
	 * Request id to the buffer the network layer fills; written by sendRequest, then read and
	 * removed in onResponse.
	 */
	private HashMap<Integer, ResponseData> responseMap = new HashMap<Integer, ResponseData>();
	private final short commandId = 502;

	/**
	 * Each listener compares the incoming sequence with requestId, so callbacks carrying other ids
	 * are ignored. A new RequestCallbacks is made on every call, and that same object is later
	 * passed to unregister.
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
				// Only non-zero codes become -2; an error callback with code 0 is ignored.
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

	private void cleanup() {
		try {
			NetworkManager.getInstance().unregister(requestId, callbacks);
			responseMap.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The entry is fetched before cleanup removes it, and cleanup runs before any outcome is
	 * reported, so the callbacks are unregistered on every path out of this method.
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

		// 0 goes on to parse the result, 2 also clears SdkSettings.loggedIn and sessionId, and any
		// other value is handed straight to the listener.
		int version = responseParser.getSequence();
		switch (version) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			deliverResult(version);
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
	
	private int sendRequest() {
		ResponseData responseData = new ResponseData();
		// The id returned by send tags the stored ResponseData, filters the callbacks and is
		// returned to the caller.
		requestId = NetworkManager.getInstance().send(
				ProtocolHelper.getInstance().buildAddress(502, ServerConfig.rankServer),
				makePacket(), responseData, null, callbacks, context);
		responseMap.put(requestId, responseData);
		return requestId;
	}

	/**
	 * Description and CheckSum are optional and stay unset when absent. An entry that throws
	 * JSONException, such as one missing LeaderBoardId, is still added, carrying only the fields
	 * set before the throw.
	 */
	private void deliverResult(int errorCode) {
		List<NdRankInfo> list = new ArrayList<NdRankInfo>();
		JSONArray jsonArray = responseParser.getJsonArray("LeaderBoardList");
		if (jsonArray != null && jsonArray.length() > 0) {
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				NdRankInfo rankInfo = new NdRankInfo();
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					rankInfo.setLeaderBoardId(jsonObject.getString("LeaderBoardId"));
					rankInfo.setLeaderBoardName(jsonObject.getString("LeaderBoardName"));
					if (jsonObject.has("Description")) {
						rankInfo.setDescription(jsonObject.getString("Description"));
					}
					if (jsonObject.has("CheckSum")) {
						rankInfo.setCheckSum(jsonObject.getString("CheckSum"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				list.add(rankInfo);
			}
		}

		// An absent or blank TotalCount becomes "0". The count fills both page size and total, and
		// the page index is fixed at 1, so a TotalCount of "12" gives pageIndex 1, pageSize 12 and
		// totalCount 12.
		String totalcount = responseParser.getString("TotalCount");
		if (totalcount == null || totalcount.trim().equals("".trim()))
			totalcount = "0";

		NdPageList ndPageList = new NdPageList();
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(1);
		pagination.setPageSize(Integer.parseInt(totalcount));

		ndPageList.setPagination(pagination);
		ndPageList.setTotalCount(Integer.parseInt(totalcount));
		ndPageList.setList(list);

		notifyListener(responseParser, errorCode, ndPageList);
	}

	private byte[] makePacket() {
		RequestPacker packer = new RequestPacker((byte) 0,
				commandId, context);
		byte[] packet = packer.buildPacketWithParams(makeParams());
		return packet;
	}

	/**
	 * AppId is the only parameter, sent as a decimal string.
	 */
	private HashMap<String, String> makeParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		EmptyValueMap<String, String> params = new EmptyValueMap<String, String>();
		params.putWithEmptyDefault("AppId", String.valueOf(appId));
		return (HashMap<String, String>) params;
	}

	/**
	 * The inputs are kept on the instance because the callbacks and onResponse read them later.
	 * Calling this again on the same object replaces requestId, so replies for the earlier id are
	 * then ignored.
	 */
	public int requestRankList(int appId, Context context, NdCallbackListener<NdPageList<NdRankInfo>> listener) {
		this.appId = appId;
		this.context = context;
		this.listener = listener;
		setCallbacks();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
