/*
 * Requests a friend list through protocol 306 and delivers pages of NdFriendUserInfo to the
 * listener. fetch stores the query, builds callbacks and sends UserName, PageNo and PageSize;
 * handleResponse validates the reply and parseResponse splits FriendList into entries. When a user
 * name is given, cacheAndPaginate keeps the parsed result in cachedPage and hands back only the
 * slice for the current page index and size, built from copies of the cached entries. With an
 * empty user name the server's page is returned as parsed, and errors or non-zero server codes are
 * reported with a page that has no list.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendSearchRequest extends BaseRequest {
    private PacketParser response;
    private RequestCallbacks dispatcher = null;
    /**
     * Holds the last full list parsed for a non-empty user name; paginate slices it and reuses its
     * total count.
     */
    private NdPageList<NdFriendUserInfo> cachedPage;
    private String userName;
    /**
     * pageIndex starts at 1 and persists across fetch calls; requestId tracks the latest send so
     * callbacks can ignore replies to earlier ones.
     */
    private int pageIndex = 1, pageSize, requestId;
    private final short protocolId = 306;
    /**
     * Maps each request id to its ResponseData buffer until cancelRequest removes it.
     */
    private HashMap<Integer, ResponseData> pendingResponses = new HashMap<Integer, ResponseData>();

    // Copies the requested page out of the cached full list.
    private NdPageList<NdFriendUserInfo> paginate(int pageIndex, int pageSize) {
        NdPageList<NdFriendUserInfo> page = buildPageList();
        if (this.cachedPage != null) {
            List<NdFriendUserInfo> friendList = new ArrayList<NdFriendUserInfo>();
            // Example: page 2 of size 10 over 25 cached entries gives begin 10 and end 20; page 3
            // gives begin 20 and end 30, clamped to 25, so five entries. A begin at or past the
            // list size leaves the returned list empty.
            int begin = (pageIndex - 1) * pageSize;
            int end = pageIndex * pageSize;
            if (begin < 0) begin = 0;
            if (end > this.cachedPage.getList().size()) end = this.cachedPage.getList().size();
            for (int i = begin; i < end; i++) {
                NdFriendUserInfo friendUserInfo = this.cachedPage.getList().get(i);
                // New objects are built field by field so changes made through the returned page
                // do not reach the cached entries.
                NdFriendUserInfo clone = new NdFriendUserInfo();
                NdBaseUserInfo baseClone = new NdBaseUserInfo();
                baseClone.setUin(friendUserInfo.getBaseUserInfo().getUin());
                baseClone.setNickName(friendUserInfo.getBaseUserInfo().getNickName());
                baseClone.setCheckSum(friendUserInfo.getBaseUserInfo().getCheckSum());
                clone.setBaseUserInfo(baseClone);
                clone.setPoint(friendUserInfo.getPoint());
                clone.setEmotion(friendUserInfo.getEmotion());
                clone.setOnlineStatus(friendUserInfo.getOnlineStatus());
                friendList.add(clone);
            }
            page.setList(friendList);
            // The total is the cached server count, not the size of the slice.
            page.setTotalCount(this.cachedPage.getTotalCount());
        }
        else {
            // Without a cache the page carries no list and reports a total of 0.
            page.setTotalCount(0);
        }
        return page;
    }

    private NdPageList<NdFriendUserInfo> cacheAndPaginate(
            NdPageList<NdFriendUserInfo> page) {
        // userName cannot be null here because fetch replaces null with an empty string; an empty
        // name skips caching and slicing.
        if (!this.userName.equals("")) {
            this.cachedPage = page;
            // The slice uses the pageIndex and pageSize fields set by the latest fetch.
            page = paginate(pageIndex, pageSize);
        }
        return page;
    }

    private void registerCallbacks() {
        dispatcher = new RequestCallbacks();
        dispatcher.setSuccessListener(new RequestCallbacks.SuccessListener() {
            @Override
            public void onSuccess(int seq, int version) {
                if (seq == requestId) {
                    handleResponse(seq);
                }
            }
        });
        dispatcher.setErrorListener(new RequestCallbacks.ErrorListener() {
            @Override
            public void onError(int seq, int e) {
                // A zero error code is ignored; other codes for the current request are reported
                // as -2.
                if (e == 0) {
                    return;
                }
                if (seq == requestId) {
                    notifyResult(response, -2, buildPageList());
                }
            }
        });
        dispatcher.setExceptionListener(new RequestCallbacks.ExceptionListener() {
            @Override
            public void onException(int seq, int gameErrCode,
                    Exception exception) {
                // Exceptions notify only for the current request and a nonzero game error code.
                if (seq != requestId || gameErrCode == 0)
                    return;
                notifyResult(response, -2, buildPageList());//基类的通知方法
            }
        });
    }

    /**
     * Every result page gets pagination built from the stored index and size.
     */
    private NdPageList buildPageList() {
        NdPageList page = new NdPageList();
        NdPagination ndPagination = new NdPagination();
        ndPagination.setPageIndex(this.pageIndex);
        ndPagination.setPageSize(this.pageSize);
        page.setPagination(ndPagination);
        return page;
    }

    private void handleResponse(int requestId) {
        // The buffer is read before cancelRequest removes it from the map.
        ResponseData data = pendingResponses.get(requestId);
        cancelRequest();
        if (data.getData() == null || data.getData().length == 0) {
            notifyResult(response, -3, buildPageList());// 无效数据
            return;
        }
        response = new PacketParser(data.getData());
        if (!response.isValid()) {
            Logger.error(tag, "Invalid data!", this.context);
            notifyResult(response, -3, buildPageList());// 无效数据
            return;
        }
        // The sequence value is the server result code: 0 parses, 2 also clears the session in
        // SdkSettings, and other values go straight to the listener.
        int sequence = response.getSequence();
        switch (sequence) {
        case 0:
            Logger.debug(tag, "success request data!", this.context);
            parseResponse(sequence);
            break;
        case 2:
            Logger.error(tag, "this error code is " + sequence, this.context);
            SdkSettings.sessionValid = false;
            SdkSettings.sessionUser = null; 
            notifyResult(response, sequence, buildPageList());
            break;
        default:
            Logger.error(tag, "this error code is " + sequence, this.context);
            notifyResult(response, sequence, buildPageList());
            break;
        }
    }

    private void cancelRequest() {
        try {
            // Cancel failures are only printed; the listener is still notified by the caller.
            NetworkManager.getInstance().cancel(requestId, dispatcher);
            pendingResponses.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseResponse(int sequence) {
        NdPageList page = buildPageList();

        // A missing or blank TotalCount counts as 0; unlike the stranger requests, entries are
        // parsed whatever the total is.
        String fields = response.getString("TotalCount");
        if (fields == null || fields.trim().equals("".trim())) {
            fields = "0";
        }
        page.setTotalCount(Integer.parseInt(fields));
        List<NdFriendUserInfo> friendList = new ArrayList<NdFriendUserInfo>();
        fields = response.getString("FriendList");
        // A null or empty FriendList leaves the list empty.
        if (fields != null && !fields.equals("")) {
            String[] friendInfos = fields.split(";");
            if (friendInfos != null && friendInfos.length > 0){
                for (String friend : friendInfos) {
                    // Records are comma-separated as uin, nickname, point, emotion, checksum and
                    // online status; fewer than six fields are skipped. For example
                    // "2001,nick,300,happy,c9,1" gives point "300", emotion "happy" and online
                    // status 1.
                    String[] infoF = friend.split(",");
                if (infoF.length < 6)
                    continue;
                NdFriendUserInfo tempF = new NdFriendUserInfo();
                NdBaseUserInfo tempBF = new NdBaseUserInfo();
                tempBF.setUin(infoF[0]);
                tempBF.setNickName(infoF[1]);
                tempBF.setCheckSum(infoF[4]);
                tempF.setBaseUserInfo(tempBF);
                tempF.setPoint(infoF[2]);
                tempF.setEmotion(infoF[3]);
                if (infoF.length >= 5){
                    // A blank status field is read as 0; other non-numeric values make
                    // Integer.parseInt throw.
                    String onLineStatus = infoF[5];
                    if (onLineStatus == null || onLineStatus.trim().length() == 0)
                        onLineStatus = "0";
                    tempF.setOnlineStatus(Integer.parseInt(onLineStatus));
                }
                friendList.add(tempF);
                }
            }
        }
        page.setList(friendList);
        // The parsed page passes through cacheAndPaginate before delivery, so a named search
        // returns only the requested slice.
        notifyResult(response, sequence, cacheAndPaginate(page));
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
        Logger.debug("TAG", "Set request parameters!", this.context);
        EmptyValueMap params = new EmptyValueMap();
        params.putWithEmptyDefault("UserName", userName);
        params.putWithEmptyDefault("PageNo", String.valueOf(pageIndex));
        params.putWithEmptyDefault("PageSize", String.valueOf(pageSize));
        return params;
    }

    public int fetch(String userName, int pageIndex, int pageSize,
            Context context, NdCallbackListener listener) {
        // A null userName becomes empty, which later disables caching; a pageIndex of 1 or less
        // keeps the stored index, which starts at 1 and otherwise carries over from the previous
        // fetch.
        this.userName = userName == null ? "" : userName;
        if (pageIndex > 1) {
            this.pageIndex = pageIndex;
        }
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
