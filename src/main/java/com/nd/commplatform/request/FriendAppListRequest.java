/*
 * Fetches one page of a friend's apps and delivers them to a callback as an NdPageList of
 * NdFriendAppInfo. requestFriendApps stores the friend UIN and pagination, registers listeners on
 * a new RequestCallbacks and sends a packet carrying FriendUin, PageNo and PageSize. The network
 * id and its ResponseData are kept in pendingRequests. When the success listener fires for that
 * id, handleResponse unregisters it and validates the reply; for result code 0, parseFriendApps
 * reads the AppList JSON array and TotalCount into a page list. Every failure path still gives the
 * callback a page list from createPageList that carries only the request's pagination.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdBaseAppInfo;
import com.nd.commplatform.entry.NdFriendAppInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendAppListRequest extends BaseRequest {
	private final short command = 0x014B;
    private PacketParser response;
    /**
     * Request id to the ResponseData buffer filled by the network layer; the entry lives from
     * sendRequest until cancelPending.
     */
    private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
    private int requestId;
    private RequestCallbacks dispatcher;
    
    private String friendUin;
    private NdPagination pagination;
    private int extra;
    
    /**
     * RequestListener should be add before! 
     */
    private void registerListeners()
    {
    	dispatcher = new RequestCallbacks();
    	dispatcher.addListener(new RequestCallbacks.SuccessListener(){

			@Override
			public void onSuccess(int requestId, int parsingId) {
				if (requestId == FriendAppListRequest.this.requestId)
				{
					handleResponse(requestId);
				}
			}
        	
        });
    	
    	dispatcher.addListener(new RequestCallbacks.ErrorListener(){

			@Override
			public void onError(int requestId, int error) {
				// A nonzero transport error is reported as -2 together with a page list that holds
				// only the pagination.
				if (error != 0
	        			&& requestId == FriendAppListRequest.this.requestId)
	        	{
					//send exception
	        		notifyResult(response, -2, createPageList());
	        	}
			}
        	
        });
    	
    	dispatcher.addListener(new RequestCallbacks.ExceptionListener(){

			@Override
			public void onException(int requestId, int error, Exception e) {
				if (requestId == FriendAppListRequest.this.requestId
	        			&& error != 0)
	        	{
					//send exception
	        		notifyResult(response, -2, createPageList());
	        	}
			}
        	
        });
    }
    
    /**
     * Builds a page list with only the caller's pagination set, so failures still give the
     * callback a non-null result that echoes the requested page.
     */
    private NdPageList<NdFriendAppInfo> createPageList() {
		NdPageList<NdFriendAppInfo> pageList = new NdPageList<NdFriendAppInfo>();
		pageList.setPagination(pagination);
		return pageList;
	}
    
	private void handleResponse(int requestId) {
		ResponseData data = pendingRequests.get(requestId);
        // Unregisters first, so the dispatcher and buffer are released whichever branch follows.
        cancelPending();
        // An empty or missing body is reported as -3.
        if (data.getData() == null || data.getData().length == 0)
        {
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
        
        // The server result code comes from the packet's sequence field.
        int error = response.getSequence();
        switch (error)
        {
        case 0:
        	//success
        	Logger.d(tag, "success request data!", context);
        	// On success the notification is sent from inside parseFriendApps, while the other two
        	// branches notify here, so each case notifies once.
        	parseFriendApps(error);
        	break;
        case 2:
        	//session invalid
        	Logger.e(tag, "this error code is " + error, context);
        	// Static session state is cleared for result code 2, then the code is passed on with
        	// an empty page list.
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

	private void parseFriendApps(int error) {
		List<NdFriendAppInfo> appList = new ArrayList<NdFriendAppInfo>();
		// A missing or empty AppList gives an empty list, yet the result is still reported with
		// code 0 and the reply's TotalCount.
		JSONArray jsonApps = response.getJsonArray("AppList");
		if (jsonApps != null && jsonApps.length() > 0)
		{
			int length = jsonApps.length();
			for (int i=0; i<length; i++)
			{
				// Each entry has its own try, so a JSONException on one entry, such as from
				// getString on a missing key, skips only that entry and keeps the rest.
				try 
				{
					JSONObject jsonObject = jsonApps.getJSONObject(i);
					
					NdFriendAppInfo friendAppInfo = new NdFriendAppInfo();
					NdBaseAppInfo appInfo = new NdBaseAppInfo();
					
					String id = jsonObject.getString("Id");
					// A blank Id becomes 0, so an Id of "  " gives app id 0.
					if (id == null || id.trim().equals("".trim()))
						id = "0";
					appInfo.setAppId(Integer.parseInt(id));
					appInfo.setAppName(jsonObject.getString("Name"));
					appInfo.setCheckSum(jsonObject.getString("CheckSum"));
					friendAppInfo.setAppInfo(appInfo);
					
					friendAppInfo.setDesc(jsonObject.getString("Desc"));
					String grade = jsonObject.getString("Grade");
					// A blank Grade is treated the same way and becomes 0.
					if (grade == null || grade.trim().equals("".trim()))
						grade = "0";
					friendAppInfo.setGrade(Integer.parseInt(grade));
					
					String opinion = jsonObject.getString("Opinion");
					// The literal text "null" is turned into a real null, so an opinion the server
					// marks as null reaches the callback as null rather than as that text.
					if (opinion != null && opinion.equals("null"))
						opinion = null;
					friendAppInfo.setOpinion(opinion);
					
					appList.add(friendAppInfo);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		// The total comes from the reply, not from appList.size(); a blank value becomes 0.
		String totalCount = response.getString("TotalCount");
		if (totalCount == null || totalCount.trim().equals("".trim()))
			totalCount = "0";
		
		NdPageList<NdFriendAppInfo> friendAppPageList = createPageList();
		friendAppPageList.setList(appList);
		friendAppPageList.setTotalCount(Integer.parseInt(totalCount));
		
		// The callback receives code 0 and the filled page list carrying the request's pagination.
		notifyResult(response, error, friendAppPageList);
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
        params.putWithEmptyDefault("FriendUin", friendUin);
        // pagination is dereferenced here, so requestFriendApps needs a non-null NdPagination;
        // PageNo comes from getPageIndex.
        params.putWithEmptyDefault("PageNo", String.valueOf(pagination.getPageIndex()));
        params.putWithEmptyDefault("PageSize", String.valueOf(pagination.getPageSize()));
        return params;
    }
    
	/**
	 * Returns the network request id; the page arrives later through callback.
	 */
	public int requestFriendApps(String friendUin, NdPagination pagination, Context context, NdCallbackListener callback) {
		this.friendUin = friendUin;
		this.pagination = pagination;
		this.context = context;
		this.listener = callback;
		
		registerListeners();
		
		Logger.d(tag, "begin request data!", context);
		return sendRequest();
	}
    
}
