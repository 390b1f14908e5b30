/*
 * Fetches a page of NdStrangerUserInfo for an app id through protocol 335. fetch keeps the
 * caller's NdPagination and appId, rebuilds the callbacks and sends; buildParams reads PageNo and
 * PageSize from that pagination object, and buildPageList attaches the same object to each result
 * page. On a valid reply with code 0, parseResponse reads UserList and TotalCount. Other codes,
 * empty data, network errors and exceptions reach the listener with a page that has no list.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdStrangerUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StrangerListRequest3 extends BaseRequest {
	/**
	 * Supplied by the caller and shared by reference; fetch needs a non-null value because
	 * buildParams reads its index and size.
	 */
	private NdPagination pagination;
	private String appId;
	private RequestCallbacks dispatcher = null;
	/**
	 * Id of the latest send; callbacks for any other id are ignored.
	 */
	private int requestId;
	private final short protocolId = 335;
	/**
	 * Maps each request id to its ResponseData buffer until cancelRequest removes it.
	 */
	private HashMap<Integer, ResponseData> pendingResponses = new HashMap<Integer, ResponseData>();
	private PacketParser response;

	public StrangerListRequest3() {
		super();
		dispatcher = null;
	}

	private void registerCallbacks() {
		dispatcher = new RequestCallbacks();
        dispatcher.setSuccessListener(new RequestCallbacks.SuccessListener() {
            @Override
            public void onSuccess(int seq, int version) {
                // Only the current request id reaches handleResponse.
                if (seq == requestId)
                    handleResponse(seq);
            }
        });
        dispatcher.setErrorListener(new RequestCallbacks.ErrorListener() {
            @Override
            public void onError(int seq, int e) {
                // A zero error code produces no notification; other codes for the current request
                // are reported as -2.
                if (e == 0)
                    return;
                if (seq == requestId)
                    notifyResult(response, -2, buildPageList()); // 对外通知
            }
        });
        dispatcher.setExceptionListener(new RequestCallbacks.ExceptionListener() {
            @Override
            public void onException(int seq, int gameErrCode,
                    Exception exception) {
                // Exceptions notify only for the current request and a nonzero game error code.
                if (seq != requestId || gameErrCode == 0)
                    return;
                notifyResult(response, -2, buildPageList());
            }
        });
	}

	private NdPageList buildPageList() {
		NdPageList page = new NdPageList();
        // No new pagination is built: the caller's object is attached as is, so its current index
        // and size show in the result.
        page.setPagination(pagination);
		return page;
	}

	private void handleResponse(int requestId) {
		// The buffer is read before cancelRequest removes it from the map.
		ResponseData data = pendingResponses.get(requestId);
        cancelRequest();
        if (data.getData() == null || data.getData().length == 0) {
            notifyResult(response, -3, buildPageList());// invalid data
            return;
        }
        response = new PacketParser(data.getData());
        if (!response.isValid()) {
            Logger.error(tag, "Invalid data!", this.context);
            notifyResult(response, -3, buildPageList());
            return;
        }
        // The sequence value is the server result code; 0 parses, 2 also clears the session, and 1
        // shares the default branch that passes the code through.
        int sequence = response.getSequence();
        switch (sequence) {
        case 0:
            Logger.debug(tag, "success request data!", this.context);
            parseResponse(sequence);
            break;
        
        case 2:
            Logger.error(tag, "this error code is " + sequence, this.context);
            // Marks the shared session as invalid and drops its user before the listener is told.
            SdkSettings.sessionValid = false;
            SdkSettings.sessionUser = null;
            notifyResult(response, sequence, buildPageList());
            break;
        case 1:
        default:
            Logger.error(tag, "this error code is " + sequence, this.context);
            notifyResult(response, sequence, buildPageList());
            break;
        }
	}

	private void cancelRequest() {
	    try {
            NetworkManager.getInstance().cancel(requestId, dispatcher);
            pendingResponses.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	private void parseResponse(int sequence) {
		List<NdStrangerUserInfo> strangers = new ArrayList<NdStrangerUserInfo>();
		String userList = response.getString("UserList");
		if (userList != null) {
			String[] users = userList.split(";");
			// No TotalCount check gates the loop, so entries are parsed whenever UserList is
			// present.
			if (users != null && users.length > 0) {
				for (String user : users) {
					// Records are comma-separated as uin, nickname, sex, province, city, age,
					// checksum and an optional online status; fewer than seven fields are skipped.
					String[] fields = user.split(",");
					if (fields.length < 7)
						continue;
					NdStrangerUserInfo temp = new NdStrangerUserInfo();
					NdBaseUserInfo tempB = new NdBaseUserInfo();
					tempB.setUin(fields[0]);
					tempB.setNickName(fields[1]);
					tempB.setCheckSum(fields[6]);
					temp.setBaseUserInfo(tempB);
					String sex = fields[2];
					NdSex ndSex = NdSex.NULL;
					// Sex "1" maps to Male, "2" to Female, and anything else stays NdSex.NULL.
					if (sex != null) {
						if (sex.equals("1")) {
							ndSex = NdSex.Male;
						} else if (sex.equals("2")) {
							ndSex = NdSex.Female;
						}
					}
					temp.setSex(ndSex);
					temp.setProvince(fields[3]);
					temp.setCity(fields[4]);
					String age = fields[5];
					// A blank age becomes 0; any other non-numeric age makes Integer.parseInt
					// throw.
					if (age == null || age.trim().equals("".trim())) {
						age = "0";
					}
					temp.setAge(Integer.parseInt(age));
					if (fields.length > 7) {
						// A blank eighth field is read as online status 0.
						String onLineStatus = fields[7];
						if (onLineStatus == null
								|| onLineStatus.trim().length() == 0)
							onLineStatus = "0";
						temp.setOnlineStatus(Integer.parseInt(onLineStatus));
					}
					strangers.add(temp);
				}
			}
		}
		// The total is read after the list; missing or blank counts as 0.
		String totalCount = response.getString("TotalCount");
		if (totalCount == null || totalCount.trim().equals("".trim())) {
			totalCount = "0";
		}
		NdPageList page = buildPageList();
		page.setList(strangers);
		page.setTotalCount(Integer.parseInt(totalCount));
		notifyResult(response, sequence, page);
	}

	private int sendRequest() {
		ResponseData data = new ResponseData();
        requestId = NetworkManager.getInstance().send(
                ProtocolHelper.getInstance().lookupName(protocolId,
                        ServiceConstants.encodedValueG), encodeRequest(), data,
                null, dispatcher, this.context);
        // The buffer is filed under the id returned by send so handleResponse can find it.
        pendingResponses.put(requestId, data);
		return requestId;
	}

	private byte[] encodeRequest() {
		RequestPacker params = new RequestPacker((byte) 0, protocolId,
				this.context);
		return params.buildPacketWithParams(buildParams());
	}

	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		final EmptyValueMap params = new EmptyValueMap();
		params.putWithEmptyDefault("AppId", this.appId);
		// Page number and size are read from the caller's pagination at the moment the packet is
		// built.
		int pageNo = this.pagination.getPageIndex();
		params.putWithEmptyDefault("PageNo", String.valueOf(pageNo));
		int pageSize = this.pagination.getPageSize();
		params.putWithEmptyDefault("PageSize", String.valueOf(pageSize));
		return params;
	}

	public int fetch(NdPagination pagination, String appId,
			Context context, NdCallbackListener<NdPageList<NdStrangerUserInfo>> listener) {
		this.pagination = pagination;
		this.appId = appId;
		this.context = context;
		this.listener = listener;
		// Callbacks are rebuilt before each send because sendRequest passes the current dispatcher
		// to the network layer.
		registerCallbacks();
		Logger.debug(tag, "begin request data!", this.context);
		return sendRequest();
	}
}
