/*
 * Looks up users by name through protocol 303 and delivers a page of NdStrangerUserInfo to the
 * listener held by BaseRequest. fetch stores the query fields, builds a fresh RequestCallbacks,
 * then sendRequest packs UserName, PageNo, PageSize and FindType and files the ResponseData under
 * the returned request id. On success, handleResponse takes that data, cancels the request and
 * validates the packet; for server code 0, parseResponse turns the semicolon-separated UserList
 * into entries. Every outcome ends in notifyResult with a page whose pagination echoes the
 * requested index and size.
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

public class FindUserRequest extends BaseRequest {
    private PacketParser response;
    private RequestCallbacks dispatcher;
    private String userName;
    /**
     * requestId holds the id of the latest send; every callback compares against it, so replies to
     * an earlier send on the same instance are dropped.
     */
    private int pageIndex, pageSize, requestId;
    private final short protocolId = 303;
    /**
     * Maps each request id to the ResponseData buffer handed to the network layer; cancelRequest
     * removes the entry once a reply is handled.
     */
    private HashMap<Integer, ResponseData> pendingResponses = new HashMap<Integer, ResponseData>();
    /**
     * Starts as "1" and is replaced only by a non-blank argument to fetch, so a later blank
     * findType reuses the last value set.
     */
    private String findType;

    public FindUserRequest() {
        this.pageIndex = 1;
        dispatcher = null;
        findType = "1";
    }

    private void registerCallbacks() {
        dispatcher = new RequestCallbacks();
        dispatcher.setSuccessListener(new RequestCallbacks.SuccessListener() {
            @Override
            public void onSuccess(int seq, int version) {
                if (seq == requestId)
                    handleResponse(seq);
            }
        });
        dispatcher.setErrorListener(new RequestCallbacks.ErrorListener(){
            @Override
            public void onError(int seq, int e) {
                // A zero error code is ignored and produces no notification; any other code for
                // the current request is reported as -2 with an empty page.
                if (e == 0)
                    return;
                if (seq == requestId)
                    FindUserRequest.this.notifyResult(response, -2,
                            buildPageList());
            }
        });
        dispatcher.setExceptionListener(new RequestCallbacks.ExceptionListener() {
            @Override
            public void onException(int seq, int gameErrCode,
                    Exception exception) {
                // Exceptions are reported as -2 only for the current request and a nonzero game
                // error code.
                if (seq != requestId || gameErrCode == 0)
                    return;
                FindUserRequest.this.notifyResult(response, -2,
                        buildPageList());
            }
        });
    }

    /**
     * Builds the page used for every result: pagination copies the stored pageIndex and pageSize,
     * while list and total stay unset unless parseResponse fills them.
     */
    private NdPageList buildPageList() {
        NdPageList page = new NdPageList();
        NdPagination pagination = new NdPagination();
        pagination.setPageIndex(pageIndex);
        pagination.setPageSize(pageSize);
        page.setPagination(pagination);
        return page;
    }

    private void handleResponse(int requestId) {
        // The ResponseData must be read before cancelRequest, which removes it from the map.
        ResponseData data = pendingResponses.get(requestId);
        cancelRequest();
        // A missing or empty body is reported as -3, the same code as an invalid packet.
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

        // The packet's sequence value serves as the server result code: 0 goes on to parsing, 2
        // also clears the session state in SdkSettings, and any other value is passed straight to
        // the listener.
        int sequence = this.response.getSequence();
        switch (sequence) {
        case 0:
            Logger.debug(tag, "success request data!", context);
            parseResponse(sequence);
            break;
        case 2:
            Logger.error(tag, "this error code is "+sequence, context);
            // Marks the shared session as invalid and drops its user before the listener is told.
            SdkSettings.sessionValid = false;
            SdkSettings.sessionUser = null;
            notifyResult(response, sequence, buildPageList());
            break;
        default:
            Logger.error(tag, "this error code is "+sequence, context);
            notifyResult(response, sequence, buildPageList());
            break;
        }
    }

    private void cancelRequest() {
        // Cancel failures are only printed, so the caller still receives its notification
        // afterwards.
        try {
            NetworkManager.getInstance().cancel(requestId, dispatcher);
            pendingResponses.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseResponse(int sequence) {
        NdPageList page = buildPageList();

        // A missing or blank TotalCount counts as 0.
        String fields = this.response.getString("TotalCount");
        if (fields == null || fields.trim().equals("".trim())) {
            fields = "0";
        }
        page.setTotalCount(Integer.parseInt(fields));
        fields = this.response.getString("UserList");
        List<NdStrangerUserInfo> infos = new ArrayList<NdStrangerUserInfo>();
        if (fields != null) {
            String[] userInfos = fields.split(";");
            // Entries are parsed only when TotalCount is nonzero, so a zero total yields an empty
            // list even if UserList has text.
            if (userInfos != null && userInfos.length > 0 && page.getTotalCount() != 0){
                for (String user : userInfos) {
                    // Each record is comma-separated as uin, nickname, sex, province, city, age,
                    // checksum and an optional online status; records with fewer than seven fields
                    // are skipped. For example "1001,nick,2,GD,SZ,25,ab12,1" gives Female, age 25
                    // and online status 1.
                    String[] infoU = user.split(",");
                    if (infoU.length < 7)
                        continue;
                    NdStrangerUserInfo temp = new NdStrangerUserInfo();
                    NdBaseUserInfo tempB = new NdBaseUserInfo();
                    tempB.setUin(infoU[0]);
                    tempB.setCheckSum(infoU[6]);
                    tempB.setNickName(infoU[1]);
                    temp.setBaseUserInfo(tempB);
                    NdSex sex = NdSex.NULL;
                    if (infoU[2].equals("1"))
                        sex = NdSex.Male;
                    else if (infoU[2].equals("2"))
                        sex = NdSex.Female;
                    temp.setSex(sex);
                    temp.setProvince(infoU[3]);
                    temp.setCity(infoU[4]);
                    // The age field goes straight to Integer.parseInt, so a blank or non-numeric
                    // age throws NumberFormatException.
                    temp.setAge(Integer.parseInt(infoU[5]));
                    if (infoU.length > 7) {
                        String onLineStatus = infoU[7];
                        // A blank eighth field is read as online status 0.
                        if (onLineStatus == null || onLineStatus.trim().length() == 0)
                            onLineStatus = "0";
                        temp.setOnlineStatus(Integer.parseInt(onLineStatus));
                    }
                    infos.add(temp);
                }
            }
        }
        page.setList(infos);
        notifyResult(response, sequence, page);
    }

    private int sendRequest() {
        ResponseData data = new ResponseData();
        // The protocol name is resolved from protocolId through ProtocolHelper; the returned id
        // becomes requestId before the buffer is filed under it.
        requestId = NetworkManager.getInstance().send(
                ProtocolHelper.getInstance().lookupName(protocolId,
                        ServiceConstants.encodedValueG), encodeRequest(), data,
                null, dispatcher, context);
        pendingResponses.put(requestId, data);
        return requestId;
    }

    private byte[] encodeRequest() {
        // This packer gets 1 as its first argument, where the friend and stranger requests in this
        // package pass 0.
        RequestPacker packer = new RequestPacker((byte) 1, protocolId,
                context);
        return packer.buildPacketWithParams(buildParams());
    }

    private HashMap<String, String> buildParams() {
        Logger.debug("TAG", "Set request parameters!", context);
        EmptyValueMap params = new EmptyValueMap();
        params.putWithEmptyDefault("UserName", userName);
        params.putWithEmptyDefault("PageNo", String.valueOf(pageIndex));
        params.putWithEmptyDefault("PageSize", String.valueOf(pageSize));
        params.putWithEmptyDefault("FindType", findType);
        return params;
    }

    public int fetch(String userName, String findType, int pageIndex,
            int pageSize, Context context, NdCallbackListener listener) {
        // A null or blank findType keeps the stored value, and a pageIndex below 1 keeps the
        // stored index, which starts at 1 but otherwise carries over from the previous fetch.
        if (findType != null && !findType.trim().equals("".trim())) 
            this.findType = findType;
        this.userName = userName;
        if (pageIndex >= 1)
            this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.context = context;
        this.listener = listener;
        // Callbacks are rebuilt on every fetch before sending, because sendRequest passes the
        // current dispatcher to the network layer.
        registerCallbacks();
        Logger.debug(tag, "begin request data!", this.context);
        return sendRequest();
    }
}
