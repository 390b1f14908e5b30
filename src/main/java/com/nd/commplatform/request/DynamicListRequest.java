/*
 * Loads one page of a friend's dynamic messages and returns it to the caller as an NdPageList of
 * DynamicInfo. request records the friend uin and the NdPagination, and buildParams turns them
 * into the FriendUin, PageNo and PageSize fields of the packet submitted through NetworkManager.
 * Replies are matched against the latest sequence id and parsed by PacketParser. On status 0, each
 * MsgList entry becomes a DynamicInfo. Every outcome, success or failure, gives the caller a page
 * list carrying the requested pagination; only success adds items and a total.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.DynamicInfo;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a page of a friend's dynamic messages (command 402).
 */
public class DynamicListRequest extends BaseRequest<NdPageList<DynamicInfo>> {
	private final short commandId = 402;
	private RequestCallbacks listener5;
	/**
	 * Receive buffers keyed by sequence id; an entry lives from sendRequest until handleResponse
	 * releases it.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	private int requestId;
	private PacketParser response;
	private String friendUin;
	/**
	 * Copied into every result by buildResultList, failures included, so the caller can tell which
	 * page a reply belongs to.
	 */
	private NdPagination pagination;

	private void setUpListeners() {
		listener5 = new RequestCallbacks();
		listener5.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int seq, int version) {
				if (seq == requestId)
					handleResponse(seq);
			}
		});
		listener5.setErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int seq, int errorCode) {
				// A zero error code is ignored for any sequence; a nonzero one on the current
				// sequence reports -2 with an empty page list.
				if (errorCode == 0)
					return;

				if(seq == requestId)
					notifyResult(response, -2, buildResultList());
			}
		});
		listener5.setExceptionListener(new RequestCallbacks.ExceptionListener() {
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
     * Returns a list object with only the pagination set; parseDynamicList fills in items and
     * total, and the error paths send it as it is.
     */
    private NdPageList buildResultList() {
		NdPageList ndPageList = new NdPageList();
		ndPageList.setPagination(pagination);
		return ndPageList;
	}
	private void handleResponse(int seq) {
		ResponseData responseData = pendingRequests.get(seq);
		// Runs after the lookup above because it removes the map entry that lookup needs.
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

		// The status is read via getSequence: 0 parses the page, 2 also clears the session flag
		// and token in SdkSettings, and any other value is passed through with an empty page list.
		int error = response.getSequence();
		switch (error) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			parseDynamicList(error);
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
			NetworkManager.getInstance().cancelRequest(requestId, listener5);
			pendingRequests.remove(requestId);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	private void parseDynamicList(int error) {
		List<DynamicInfo> list = new ArrayList<DynamicInfo>();

		JSONArray array = response.getJsonArray("MsgList");
		// A null or empty MsgList still succeeds, with an empty list.
		if(array != null && array.length() > 0) {
			int len = array.length();
			for(int i = 0; i < len; i++) {
				// A JSONException on one entry, such as a missing key or a non-integer Type, drops
				// only that entry. For example, three entries where the second lacks Type give a
				// list of two, still reported with code 0.
				try {
					JSONObject obj = array.getJSONObject(i);
					DynamicInfo item = new DynamicInfo();
					item.setMsgId(obj.getString("MsgId"));
					// Every item gets the uin this page was requested for; no uin is read from the
					// entry.
					item.setUin(this.friendUin);
					NdMsgContent content = new NdMsgContent();
					content.setContent(obj.getString("Content"));
					item.setMsgContent(content);
					item.setType(obj.getInt("Type"));
					item.setSendTime(obj.getString("SendTime"));

					list.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		String temp = response.getString("TotalCount");
		// A missing or blank TotalCount counts as 0; otherwise the string is parsed as a decimal
		// int.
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
				null, listener5, context);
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
		params.putWithEmptyDefault("FriendUin", this.friendUin);
		// Page numbers go out as decimal strings; for example, page index 2 with size 10 sends "2"
		// and "10".
		params.putWithEmptyDefault("PageNo", String.valueOf(this.pagination.getPageIndex()));
		params.putWithEmptyDefault("PageSize", String.valueOf(this.pagination.getPageSize()));

		return params;
	}
	/**
	 * The fields must be set before sendRequest, because buildParams reads them while building the
	 * body. The pagination must not be null, since buildParams calls its getters directly.
	 */
	public int request(String friendUin, NdPagination pagination, Context context, NdCallbackListener<NdPageList<DynamicInfo>> l) {
		this.friendUin = friendUin;
		this.pagination = pagination;
		super.context = context;
		super.listener = l;

		setUpListeners();

		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
