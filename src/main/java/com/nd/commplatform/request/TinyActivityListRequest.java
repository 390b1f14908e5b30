/*
 * Loads one page of tiny activity messages and returns it as an NdPageList of
 * NdTinyActivityMsgInfo. request records the friend uin, app id, type and NdPagination, and
 * buildParams sends them as FriendUin, AppId, Type, PageNo and PageSize in a packet submitted
 * through NetworkManager. Only callbacks for the latest sequence id are acted on; handleResponse
 * parses the reply, and on status 0 parseMsgList turns each MsgList entry into an item. Every
 * result, failures included, carries the requested pagination; only success adds items and a
 * total.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdTinyActivityMsgInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a page of tiny activity messages (command 403).
 */
public class TinyActivityListRequest extends BaseRequest {
	private final short commandId = 403;
	private RequestCallbacks listener3;
	/**
	 * Receive buffers keyed by sequence id, held from submission until the matching reply is
	 * handled.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	/**
	 * The latest sequence id; each call to request replaces it, so callbacks for earlier
	 * submissions no longer match.
	 */
	private int requestId;
	private PacketParser response;
	private String friendUin;
	private String appId;
	private String type;
	/**
	 * Echoed in every result by buildResultList, including error results.
	 */
	private NdPagination pagination;

	private void setUpListeners() {
		listener3 = new RequestCallbacks();
		listener3.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int seq, int version) {
				if (seq == requestId)
					handleResponse(seq);
			}
		});
		listener3.setErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int seq, int errorCode) {
				// A zero error code is dropped for any sequence; a nonzero one on the current
				// sequence reports -2 with an empty page list.
				if (errorCode == 0)
					return;

				if(seq == requestId)
					notifyResult(response, -2, buildResultList());
			}
		});
		listener3.setExceptionListener(new RequestCallbacks.ExceptionListener() {
			@Override
			public void onException(int seq, int errorCode, Exception e) {
				if(seq == requestId) {
					if(errorCode == 0)
						return;

					notifyResult(response, -2, buildResultList());
				}
			}
		});
	}
    /**
     * Builds a page list holding only the pagination; parseMsgList adds the items and total, and
     * the error paths send it bare.
     */
    private NdPageList buildResultList() {
		NdPageList ndPageList = new NdPageList();
		ndPageList.setPagination(pagination);
		return ndPageList;
	}
	private void handleResponse(int seq) {
		ResponseData responseData = pendingRequests.get(seq);
		// Must follow the lookup, because releaseRequest removes the pendingRequests entry that
		// the lookup reads.
		releaseRequest();

		if(responseData.getData() == null || responseData.getData().length == 0) {
			notifyResult(response, -3, buildResultList());
			return;
		}

		response = new PacketParser(responseData.getData());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			notifyResult(response, -3, buildResultList());
			return;
		}

		// The status is read via getSequence: 0 parses the list, 2 also clears the session flag
		// and token in SdkSettings, and other values are forwarded with an empty page list.
		int error = response.getSequence();
		switch (error) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			parseMsgList(error);
			break;
		case 2:
			Logger.error(tag, "this error code is " + error, context);
			SdkSettings.sessionValid = false;
			SdkSettings.sessionToken = null;
			notifyResult(response, error, buildResultList());
			break;
		default:
			Logger.error(tag, "this error code is " + error, context);
			notifyResult(response, error, buildResultList());
			break;
		}
	}
	private void releaseRequest() {
		try{
			NetworkManager.getInstance().cancelRequest(requestId, listener3);
			pendingRequests.remove(requestId);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	private void parseMsgList(int error) {
		List<NdTinyActivityMsgInfo> list = new ArrayList<NdTinyActivityMsgInfo>();

		JSONArray array = response.getJsonArray("MsgList");
		// A null or empty MsgList still reports success, with no items.
		if(array != null && array.length() > 0) {
			int len = array.length();
			for(int i = 0; i < len; i++) {
				// A JSONException on one entry drops only that entry. For example, a list of four
				// where one lacks SendTime yields three items under code 0. Entries get no uin or
				// type.
				try {
					JSONObject obj = array.getJSONObject(i);
					NdTinyActivityMsgInfo item = new NdTinyActivityMsgInfo();
					item.setMsgId(obj.getString("MsgId"));
					NdMsgContent content = new NdMsgContent();
					content.setContent(obj.getString("Content"));
					item.setMsgContent(content);
					item.setSendTime(obj.getString("SendTime"));

					list.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		String temp = response.getString("TotalCount");
		// A missing or blank TotalCount becomes 0; any other value is parsed as a decimal int.
		if (temp == null || temp.trim().equals(("").trim()))
			temp = "0";

		NdPageList pageList = buildResultList();
		pageList.setList(list);
		pageList.setTotalCount(Integer.parseInt(temp));

		notifyResult(response, error, pageList);
	}
	private int sendRequest() {
		ResponseData responseData = new ResponseData();
		requestId = NetworkManager.getInstance().submitRequest(
				ProtocolHelper.getInstance().lookupName(commandId, ServiceConstants.encodedValueH), buildRequestBody(), responseData,
				null, listener3, context);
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
		// All five fields go out as strings; the page index and size are converted with
		// String.valueOf, so index 1 and size 20 send "1" and "20".
		params.putWithEmptyDefault("FriendUin", this.friendUin);
		params.putWithEmptyDefault("AppId", this.appId);
		params.putWithEmptyDefault("Type", this.type);
		params.putWithEmptyDefault("PageNo", String.valueOf(this.pagination.getPageIndex()));
		params.putWithEmptyDefault("PageSize", String.valueOf(this.pagination.getPageSize()));

		return params;
	}
	/**
	 * Fields are stored before sendRequest because buildParams reads them while the packet is
	 * built. The pagination must be non-null, since its getters are called directly. Returns the
	 * sequence id.
	 */
	public int request(String friendUin, String appId, String type, NdPagination pagination, Context context,
			NdCallbackListener l) {
		this.friendUin = friendUin;
		this.appId = appId;
		this.type = type;
		this.pagination = pagination;
		super.context = context;
		super.listener = l;

		setUpListeners();

		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
