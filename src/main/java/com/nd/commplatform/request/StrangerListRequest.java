/*
 * Fetches one page of users for an app id and delivers them to a callback as an NdPageList of
 * NdStrangerUserInfo. requestStrangers stores the app id and pagination, registers listeners on a
 * new RequestCallbacks and sends AppId, PageNo and PageSize. It records the network id with its
 * ResponseData in pendingRequests. When the success listener fires for that id, handleResponse
 * unregisters it and validates the reply; for result code 0, parseStrangers splits the reply's
 * UserList text into user records. Failure paths give the callback a page list from createPageList
 * that carries only the pagination.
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

public class StrangerListRequest extends BaseRequest{
	private final short command = 0x014C;
    private PacketParser response;
    /**
     * Request id to the ResponseData buffer the network fills; added by sendRequest, read by
     * handleResponse, removed by cancelPending.
     */
    private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
    private int requestId;
    private RequestCallbacks dispatcher;
    
    private String appId;
    private NdPagination pagination;
    
    /**
     * RequestListener should be add before! 
     */
    private void registerListeners()
    {
    	dispatcher = new RequestCallbacks();
    	dispatcher.addListener(new RequestCallbacks.SuccessListener(){

			@Override
			public void onSuccess(int requestId, int parsingId) {
				if (requestId == StrangerListRequest.this.requestId)
				{
					handleResponse(requestId);
				}
			}
        	
        });
    	
    	dispatcher.addListener(new RequestCallbacks.ErrorListener(){

			@Override
			public void onError(int requestId, int error) {
				// A nonzero transport error is reported as -2 with a page list holding only the
				// pagination.
				if (error != 0
	        			&& requestId == StrangerListRequest.this.requestId)
	        	{
					//send exception
	        		notifyResult(response, -2, createPageList());
	        	}
			}
        	
        });
    	
    	dispatcher.addListener(new RequestCallbacks.ExceptionListener(){

			@Override
			public void onException(int requestId, int error, Exception e) {
				if (requestId == StrangerListRequest.this.requestId
	        			&& error != 0)
	        	{
					//send exception
	        		notifyResult(response, -2, createPageList());
	        	}
			}
        	
        });
    }
    
    /**
     * Gives failures a non-null result that echoes the requested pagination and sets no list or
     * total.
     */
    private NdPageList<NdStrangerUserInfo> createPageList() {
		NdPageList<NdStrangerUserInfo> pageList = new NdPageList<NdStrangerUserInfo>();
		pageList.setPagination(pagination);
		return pageList;
	}
    
	private void handleResponse(int requestId) {
		ResponseData data = pendingRequests.get(requestId);
        // Unregistering before the checks releases the dispatcher and buffer on every path.
        cancelPending();
        if (data.getData() == null || data.getData().length == 0)
        {
        	// A missing or empty body is reported as -3.
        	notifyResult(response, -3, createPageList());
        	return;
        }
        response = new PacketParser(data.getData());
        if (!response.isValid())
        {
        	Logger.e(tag, "Invalid data!", context);
            notifyResult(response, -3, createPageList());
            return;
        }
        
        // The result code comes from the packet's sequence field.
        int error = response.getSequence();
        switch (error)
        {
        case 0:
        	//success
        	Logger.d(tag, "success request data!", context);
        	// The success branch notifies from inside parseStrangers; the others notify here.
        	parseStrangers(error);
        	break;
        case 2:
        	//session invalid
        	Logger.e(tag, "this error code is " + error, context);
        	// Result code 2 clears the static session flag and token, then the code is passed on.
        	SdkSettings.sessionValid = false;
        	SdkSettings.sessionToken = null;
        	notifyResult(response, error, createPageList());
        	break;
        default:
        	//error
        	Logger.e(tag, "this error code is " + error, context);
        	notifyResult(response, error, createPageList());
        }
	}

	private void cancelPending() {
    	try 
    	{
			NetworkManager.getInstance().unregister(requestId, dispatcher);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseStrangers(int error) {
		List<NdStrangerUserInfo> strangerList = new ArrayList<NdStrangerUserInfo>();
		// UserList is plain text, with records separated by ';' and fields by ','; a missing
		// UserList gives an empty list that is still reported with code 0.
		String userList = response.getString("UserList");
		if (userList != null)
		{
			String[] userInfos = userList.split(";");
			if (userInfos != null && userInfos.length > 0)
			{
				for (String string : userInfos) 
				{
					String[] infos = string.split(",");
					// Records with fewer than seven fields are skipped. Fields run uin, nickname,
					// sex, province, city, age, checksum and an optional online status.
					// String.split drops trailing empty strings, so "10,Ann,1,P,C,25," yields six
					// fields and is skipped.
					if (infos.length < 7)
						continue;
					NdStrangerUserInfo strangerInfo = new NdStrangerUserInfo();
					NdBaseUserInfo baseUserInfo = new NdBaseUserInfo();
					baseUserInfo.setUin(infos[0]);
					baseUserInfo.setNickName(infos[1]);
					baseUserInfo.setCheckSum(infos[6]);
					strangerInfo.setBaseUserInfo(baseUserInfo);
					
					String sex = infos[2];
					// "1" maps to Male and "2" to Female; any other text, including an empty
					// field, leaves NdSex.NULL.
					NdSex ndSex = NdSex.NULL;
					if (null != sex) {
						if (sex.equals("1")) {
							ndSex = NdSex.Male;
						} else if (sex.equals("2")) {
							ndSex = NdSex.Female;
						}
					}
					strangerInfo.setSex(ndSex);
					
					strangerInfo.setProvince(infos[3]);
					strangerInfo.setCity(infos[4]);
					
					// A blank age becomes 0, so the record "10,Ann,1,P,C,,x" gives age 0 with sex
					// Male.
					String age = infos[5];
					if (age == null || age.trim().equals("".trim()))
						age = "0";
					strangerInfo.setAge(Integer.parseInt(age));
					
					// the online status is an optional eighth field
					if (infos.length > 7)
					{
						String onlineStatus = infos[7];
						if (onlineStatus == null || onlineStatus.trim().length() == 0)
							onlineStatus = "0";
						strangerInfo.setOnlineStatus(Integer.parseInt(onlineStatus));
					}

					strangerList.add(strangerInfo);
				}
			}
		}
		
		// The total comes from the reply rather than the parsed list's size; a blank value becomes
		// 0.
		String totalCount = response.getString("TotalCount");
		if (totalCount == null || totalCount.trim().equals("".trim()))
			totalCount = "0";
		
		NdPageList<NdStrangerUserInfo> strangerPageList = createPageList();
		strangerPageList.setList(strangerList);
		strangerPageList.setTotalCount(Integer.parseInt(totalCount));
		
		// The callback gets code 0 and the filled page list carrying the request's pagination.
		notifyResult(response, error, strangerPageList);
	}

	private int sendRequest() {
        ResponseData responseData = new ResponseData();
        NetworkManager network = NetworkManager.getInstance();
        ProtocolHelper.init();
        requestId = network.send(ProtocolHelper.buildUrl(command, ServiceConstants.encodedValue)
        		, buildBody()
        		, responseData
        		, null
        		, dispatcher
        		, context);
        pendingRequests.put(requestId, responseData);
        return requestId;
    }
    
    private byte[] buildBody() {
        RequestPacker request = new RequestPacker((byte) 0, command, context);
        byte[] body = request.buildPacketWithParams(buildParams());
        return body;
    }

    private HashMap<String, String> buildParams() {
        Logger.d("TAG", "Set request parameters!", context);
        EmptyValueMap params = new EmptyValueMap<String, String>();
        params.putWithEmptyDefault("AppId", appId);
        // pagination is dereferenced here, so requestStrangers needs a non-null NdPagination.
        params.putWithEmptyDefault("PageNo", String.valueOf(pagination.getPageIndex()));
        params.putWithEmptyDefault("PageSize", String.valueOf(pagination.getPageSize()));
        return params;
    }
    
	/**
	 * Returns the network request id; the user page arrives later through callback.
	 */
	public int requestStrangers(String appId, NdPagination pagination, Context context, NdCallbackListener callback) {
		this.appId = appId;
		this.pagination = pagination;
		this.context = context;
		listener = callback;
		
		registerListeners();
		
		Logger.d(tag, "begin request data!", context);
		return sendRequest();
	}

}
