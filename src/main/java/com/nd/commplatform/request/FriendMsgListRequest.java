/*
 * Loads one page of messages exchanged with a friend from service 413 and delivers them as an
 * NdPageList. requestMsgList stores the friend uin and pagination, registers listeners bound to
 * the current requestId and sends FriendUin, PageNo and PageSize. On success onResponse validates
 * the reply and parseMsgList turns its MsgList array into NdTinyMsgInfo items. Every callback,
 * failures included, carries a page list holding the caller's pagination, with -2 for transport
 * errors and -3 for empty or invalid replies.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdTinyMsgInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendMsgListRequest extends BaseRequest {
	
	private final short serviceId = 413;
	
	private PacketParser response;
	
	private RequestCallbacks dispatcher;
	
	/**
	 * Maps each id returned by send to the buffer handed to that send; onResponse reads it back by
	 * id.
	 */
	private HashMap<Integer, ResponseData> pendingRequests;
	
	/**
	 * Id of the latest send; listeners ignore callbacks for any other id.
	 */
	private int requestId;
	
	/**
	 * The caller's pagination object, read when building parameters and attached to every page
	 * list handed back.
	 */
	private NdPagination pagination;
	
	private String friendUin;
	
	public FriendMsgListRequest() {
		pendingRequests = new HashMap<Integer, ResponseData>();
	}
	
	private void initDispatcher() {
		dispatcher = new RequestCallbacks();
		
		dispatcher.addSuccessListener(new RequestCallbacks.SuccessListener() {
			
			@Override
			public void onSuccess(int seq, int socketId) {
				if (seq == requestId) {
					onResponse(seq);
				}
			}
		});
		
		dispatcher.addErrorListener(new RequestCallbacks.ErrorListener() {
			
			@Override
			public void onError(int seq, int socketId) {
				// Errors with socket id 0 produce no callback at all.
				if(socketId == 0) {
					return;
				}
				
				if (seq == requestId) {
					// Even a failed request hands back a page list, with the pagination set but no
					// list or total filled in.
					notifyResult(response, -2, buildPageList());
				}
			}
		});
		
		dispatcher.addExceptionListener(new RequestCallbacks.ExceptionListener() {
			
			@Override
			public void onException(int seq, int socketId,Exception e) {
				if (seq == requestId) {
					if (socketId == 0) {
						return;
					}
					notifyResult(response, -2, buildPageList());
				}
			}
		});
	}
	
	/**
	 * The new page list shares the request's pagination object; only parseMsgList adds the list
	 * and total count.
	 */
	private NdPageList buildPageList() {
		NdPageList pageList = new NdPageList();
		pageList.setPagination(pagination);
		return pageList;
	}
	
	private void onResponse(int seq) {
		ResponseData data = pendingRequests.get(seq);
		// Cancelling first means the pending entry is removed whichever branch follows.
		cancelPending();
		
		if (data.getData() == null || data.getData().length == 0) {
			notifyResult(response, -3, buildPageList());
			return;
		}
		
		response = new PacketParser(data.getData());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			notifyResult(response, -3, buildPageList());
			return;
		}
		
		int sequence = response.getSequence();
		switch (sequence) {
		case 0:
			//返回成功
			Logger.debug(tag, "success request data!", context);
			parseMsgList(sequence);
			break;

		case 2:
			//session失效
			Logger.error(tag, "this error code is " + sequence, context);
			// Code 2 marks the session invalid and clears its token in SdkSettings before
			// notifying.
			SdkSettings.sessionValid = false;
			SdkSettings.sessionToken = null;
			notifyResult(response, sequence, buildPageList());
			break;
		default:
			//其他错误
			Logger.error(tag, "this error code is " + sequence, context);
			notifyResult(response, sequence, buildPageList());
			break;
		}
	}
	
	private void cancelPending() {
		try {
			NetworkManager.getInstance().cancelRequest(requestId, dispatcher);
			pendingRequests.remove(requestId);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Each array element needs MsgId, Uin, Content and SendTime; an element missing one throws
	 * JSONException and is skipped, e.g. three entries where the second lacks Content give a list
	 * of two. A null or empty MsgList yields an empty list, not a failure.
	 */
	@SuppressWarnings("unchecked")
	private void parseMsgList(int sequence) {
		List<NdTinyMsgInfo> list = new ArrayList<NdTinyMsgInfo>();
		JSONArray array = response.getJsonArray("MsgList");
		if (null != array && array.length() > 0) {
			for (int i = 0, len = array.length(); i < len; i++) {
				try {
					JSONObject json = array.getJSONObject(i);
					NdTinyMsgInfo msgInfo = new NdTinyMsgInfo();
					msgInfo.setMsgId(json.getString("MsgId"));
					msgInfo.setUin(json.getString("Uin"));
					
					NdMsgContent content = new NdMsgContent();
					content.setContent(json.getString("Content"));
					msgInfo.setMsgContent(content);
					
					msgInfo.setSendTime(json.getString("SendTime"));
					list.add(msgInfo);
					
				} catch(JSONException je) {
					je.printStackTrace();
				}
			}
		}
		
		// TotalCount is the server's figure, not the size of list; null, empty or whitespace-only
		// text counts as 0, while non-numeric text makes Integer.parseInt throw
		// NumberFormatException.
		String totalCount = response.getString("TotalCount");
		if(totalCount == null || totalCount.trim().equals("".trim())) {
			totalCount = "0";
		}
		
		NdPageList pageList = buildPageList();
		pageList.setList(list);
		pageList.setTotalCount(Integer.parseInt(totalCount));
		
		// Success passes the filled page list with code 0 from the reply.
		notifyResult(response, sequence, pageList);
	}
	
	private int sendRequest() {
		ResponseData data = new ResponseData();
		NetworkManager networkManager = NetworkManager.getInstance();
		// ProtocolHelper is initialised before buildKey builds the key from serviceId.
		ProtocolHelper.init();
		requestId = networkManager.send(
				ProtocolHelper.buildKey((int)serviceId, ServiceConstants.encodedValueH),
				buildRequestBody(),
				data,
				null,
				dispatcher,
				context) ;
		pendingRequests.put(requestId, data);
		return requestId;
	}
	
	private byte[] buildRequestBody() {
		RequestPacker builder = new RequestPacker((byte) 0, serviceId, context);
		return builder.buildPacketWithParams(buildParams());
	}
	
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		EmptyValueMap<String, String> params = new EmptyValueMap<String, String>();
		
		params.putWithEmptyDefault("FriendUin", this.friendUin);
		// pagination must be non-null here; page index and size go out as decimal text.
		params.putWithEmptyDefault("PageNo", String.valueOf(this.pagination.getPageIndex()));
		params.putWithEmptyDefault("PageSize", String.valueOf(this.pagination.getPageSize()));
		
		return params;
	}
	
	/**
	 * Arguments are stored before initDispatcher and sendRequest since buildParams reads friendUin
	 * and pagination while the packet is built.
	 */
	public int requestMsgList(String friendUin, NdPagination pagination, Context context, NdCallbackListener listener) {
		this.friendUin = friendUin;
		this.pagination = pagination;
		this.context = context;
		this.listener = listener;
		
		initDispatcher();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
