/*
 * Searches strangers by age range, sex, province and city through protocol 304 and returns a page
 * of NdStrangerUserInfo to the listener. search stores the filters and paging, rebuilds the
 * callbacks and sends; handleResponse validates the reply, and for server code 0 parseResponse
 * splits UserList into entries. Province and City go into the request only when they are
 * non-blank. Errors, empty data and non-zero codes are reported with a page that echoes the
 * requested pagination but has no list.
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

public class StrangerSearchRequest extends BaseRequest {
    private PacketParser response;
    private RequestCallbacks dispatcher;
    private String ageBegin, ageEnd, sex, province, city;
    /**
     * pageIndex starts at 1 and persists across searches; requestId is the id of the latest send,
     * which callbacks compare against.
     */
    private int pageIndex, pageSize, requestId;
    private final short protocolId = 304;
    /**
     * Maps each request id to its ResponseData buffer until cancelRequest removes it.
     */
    private HashMap<Integer, ResponseData> pendingResponses = new HashMap<Integer, ResponseData>();

    public StrangerSearchRequest() {
        this.pageIndex = 1;
        dispatcher = null;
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
        dispatcher.setErrorListener(new RequestCallbacks.ErrorListener() {
            @Override
            public void onError(int seq, int e) {
                // A zero error code is ignored; other codes for the current request are reported
                // as -2.
                if (e == 0)
                    return;
                if (seq == requestId)
                    notifyResult(response, -2, buildPageList());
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

    /**
     * Every result page gets pagination built from the stored index and size.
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
        // The buffer is read before cancelRequest removes it from the map.
        ResponseData data = pendingResponses.get(requestId);
        cancelRequest();
        if (data.getData() == null || data.getData().length == 0) {
            notifyResult(response, -3, buildPageList());
            return;
        }

        response = new PacketParser(data.getData());
        if (!response.isValid()) {
            Logger.error(tag, "Invalid data!", this.context);
            notifyResult(response, -3, buildPageList());
            return;
        }
        // The sequence value is the server result code: 0 parses, 2 also clears the session in
        // SdkSettings, and 1 shares the default branch that passes the code through.
        int sequence = this.response.getSequence();
        switch (sequence) {
        case 0:
            Logger.debug(tag, "success request data!", context);
            parseResponse(sequence);
            break;
        
        case 2:
            Logger.error(tag, "this error code is " + sequence, this.context);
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
            // Cancel failures are only printed, so the listener is still notified.
            NetworkManager.getInstance().cancel(requestId, dispatcher);
            this.pendingResponses.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseResponse(int sequence) {
        NdPageList page = buildPageList();
        String fields = this.response.getString("TotalCount");
        // A missing or blank TotalCount counts as 0.
        if (fields == null || fields.trim().equals("".trim())) {
            fields = "0";
        }
        page.setTotalCount(Integer.parseInt(fields));
        fields = this.response.getString("UserList");
        List<NdStrangerUserInfo> strangerList = new ArrayList<NdStrangerUserInfo>();
        if (fields != null) {
            String[] userInfos = fields.split(";");
            // When the total is 0 the loop, which is this if's only statement, is skipped and the
            // list stays empty.
            if (userInfos != null && userInfos.length > 0
                    && page.getTotalCount() != 0)
                for (String user : userInfos) {
                    // Records are comma-separated as uin, nickname, sex, province, city, age,
                    // checksum and an optional online status; fewer than seven fields are skipped.
                    // For example "3001,nick,1,GD,SZ,30,f0,0" gives Male, age 30 and online status
                    // 0.
                    String[] infoU = user.split(",");
                    if (infoU.length < 7)
                        continue;
                    NdStrangerUserInfo temp = new NdStrangerUserInfo();
                    NdBaseUserInfo tempB = new NdBaseUserInfo();
                    tempB.setUin(infoU[0]);
                    tempB.setNickName(infoU[1]);
                    tempB.setCheckSum(infoU[6]);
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
                    // age throws.
                    temp.setAge(Integer.parseInt(infoU[5]));
                    if (infoU.length > 7) {
                        String onLineStatus = infoU[7];
                        // A blank eighth field is read as online status 0.
                        if (onLineStatus == null
                                || onLineStatus.trim().length() == 0)
                            onLineStatus = "0";
                        temp.setOnlineStatus(Integer.parseInt(onLineStatus));
                    }
                    strangerList.add(temp);
                }
        }
        page.setList(strangerList);
        notifyResult(response, sequence, page);
    }

    private int sendRequest() {
        ResponseData data = new ResponseData();
        // The id returned by send becomes requestId, and the buffer is filed under it for
        // handleResponse.
        requestId = NetworkManager.getInstance().send(
                ProtocolHelper.getInstance().lookupName(protocolId,
                        ServiceConstants.encodedValueG), encodeRequest(), data,
                null, dispatcher, context);
        pendingResponses.put(requestId, data);
        return requestId;
    }

    private byte[] encodeRequest() {
        RequestPacker params = new RequestPacker((byte) 0, protocolId,
                context);
        return params.buildPacketWithParams(buildParams());
    }

    private HashMap<String, String> buildParams() {
        Logger.debug("TAG", "Set request parameters!", context);
        EmptyValueMap params = new EmptyValueMap();
        // AgeBegin, AgeEnd and Sex are always added through putWithEmptyDefault, whatever their
        // value.
        params.putWithEmptyDefault("AgeBegin", ageBegin);
        params.putWithEmptyDefault("AgeEnd", ageEnd);
        params.putWithEmptyDefault("Sex", sex);
        // Province and City are left out entirely when null or blank.
        if (province != null && province.trim().length() != 0)
            params.putWithEmptyDefault("Province", province);
        if (city != null && city.trim().length() != 0)
            params.putWithEmptyDefault("City", city);
        params.putWithEmptyDefault("PageNo", String.valueOf(pageIndex));
        params.putWithEmptyDefault("PageSize", String.valueOf(pageSize));
        return params;
    }

    public int search(String ageBegin, String ageEnd, String sex,
            String province, String city, int pageIndex, int pageSize,
            Context context, NdCallbackListener listener) {
        this.ageBegin = ageBegin;
        this.ageEnd = ageEnd;
        this.sex = sex;
        this.province = province;
        this.city = city;
        // A pageIndex of 1 or less keeps the stored index, which starts at 1 but otherwise carries
        // over from the previous search.
        if (pageIndex > 1)
            this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.context = context;
        this.listener = listener;
        // Callbacks are rebuilt before each send because sendRequest passes the current dispatcher
        // to the network layer.
        registerCallbacks();
        Logger.debug(tag, "begin request data!", this.context);
        return sendRequest();
    }
}
