package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.ThirdPlatformUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of third-party users for an account type. The listener gets an NdPageList
 * carrying the request's pagination, the total count and the parsed users.
 */
public class ThirdPlatformUserListRequest extends BaseRequest {

	// final fields first
	private final short command = 0x0018;

	// hash map fields
	private HashMap<Integer, ResponseData> responseQueue = new HashMap<Integer, ResponseData>();

	// callback listener fields
	private RequestCallbacks requestCallbacks;

	// specific request fields
	private int requestId;
	private PacketParser packetParser;
	private NdPagination pagination;
	private int accountType;
	
	private void registerListeners() {
		requestCallbacks = new RequestCallbacks();
		requestCallbacks.addSuccessListener(new RequestCallbacks.SuccessListener() {

			@Override
			public void onSuccess(int seq, int arg1) {
				if (seq == requestId) {
					handleResponse(seq);
				}

			}
		});

		requestCallbacks.addErrorListener(new RequestCallbacks.ErrorListener() {

			@Override
			public void onError(int seq, int arg1) {
				if (arg1 != 0) {
					if (seq == requestId) {
						notifyResult(packetParser, -2, null);
					}
				}
			}
		});

		requestCallbacks.addExceptionListener(new RequestCallbacks.ExceptionListener() {

			@Override
			public void onException(int seq, int arg1, Exception error) {
				if (seq == requestId) {
					if (arg1 != 0) {
						notifyResult(packetParser, -2, null);
					}
				}
			}
		});
	}

	/**
	 * The list reuses the pagination object passed to execute, not one taken from the response.
	 */
	private NdPageList<ThirdPlatformUserInfo> newPageList(){
		NdPageList<ThirdPlatformUserInfo> pageList = new NdPageList<ThirdPlatformUserInfo>();
		pageList.setPagination(pagination);
		return pageList;
	}
	
	private void handleResponse(int seq) {
		ResponseData responseData = responseQueue.get(seq);

		cancelRequest();

		// Empty bodies report -3 with no list. At that point packetParser still holds an earlier
		// response's parser, or null on the first response.
		if (responseData.getData() == null || responseData.getData().length == 0) {
			notifyResult(packetParser, -3, null);
			return;
		}
		packetParser = new PacketParser(responseData.getData());
		if (!packetParser.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			notifyResult(packetParser, -3, null);
			return;
		}

		int result = packetParser.getSequence();

		// Only code 0 builds a page list; code 2 also clears the login flag and session id.
		switch (result) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			parseUserList(result);
			break;

		case 2:
			Logger.error(tag, "this error code is " + result, context);
			SdkSettings.loggedIn = false;
			SdkSettings.sessionId = null;

			notifyResult(packetParser, result, null);
			break;

		default:
			Logger.error(tag, "this error code is " + result, context);
			notifyResult(packetParser, result, null);
			break;
		}
	}

	private void cancelRequest() {
		try {
			NetworkManager.getInstance().removeCallbacks(requestId,
					requestCallbacks);
			responseQueue.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseUserList(int commandId) {
		
		String _json_key = "ThirdPlatformUserList";
		List<ThirdPlatformUserInfo> userList = new ArrayList<ThirdPlatformUserInfo>();
		
		ThirdPlatformUserInfo thirdPlatformUserInfo;
		
		// A missing or empty array yields an empty list, never null.
		JSONArray jsonArray = packetParser.getJsonArray(_json_key);
		if (null != jsonArray && jsonArray.length() > 0) {
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				// A JSONException skips only the current entry. Id, NickName and IconUrl are
				// required there, and the other entries still parse.
				try {
					JSONObject aObject = jsonArray.getJSONObject(i);
					
					String id = aObject.getString("Id");
					String nickName = aObject.getString("NickName");
					String iconUrl = aObject.getString("IconUrl");
					// A missing IsInvite counts as 0, and only the value 1 marks the user as
					// invited.
					int isInvite = aObject.has("IsInvite") ? aObject.getInt("IsInvite") : 0;				
					
					thirdPlatformUserInfo = new ThirdPlatformUserInfo();
					
					thirdPlatformUserInfo.setId(id);
					thirdPlatformUserInfo.setNickName(nickName);
					thirdPlatformUserInfo.setIconUrl(iconUrl);
					thirdPlatformUserInfo.setInvite(isInvite == 1);
						
					userList.add(thirdPlatformUserInfo);					

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		_json_key = "TotalCount";
		String totalCountStr = packetParser.getString(_json_key);
		// Null or blank TotalCount becomes 0. Any other non-numeric text makes Integer.parseInt
		// throw NumberFormatException.
		if( totalCountStr == null || totalCountStr.trim().equals("".trim()) ){
			totalCountStr = "0";
		}
		
		NdPageList<ThirdPlatformUserInfo> pageList = newPageList();
		pageList.setTotalCount(Integer.parseInt(totalCountStr));
		pageList.setList(userList);
		
		notifyResult(packetParser, commandId, pageList);
	}
	
	private int sendRequest() {
		ResponseData responseData = new ResponseData();
		NetworkManager networkManager = NetworkManager.getInstance();
		ProtocolHelper _h = ProtocolHelper.getInstance();

		requestId = networkManager.send(
				_h.lookupName(command, ServiceConstants.encodedValueC),
				buildRequestBody(), responseData, null, requestCallbacks,
				context);

		responseQueue.put(requestId, responseData);

		return requestId;
	}

	private byte[] buildRequestBody() {
		return new RequestPacker((byte) 0x00, command, context)
				.buildPacketWithParams(buildParams());
	}

	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);

		EmptyValueMap<String, String> params = new EmptyValueMap<String, String>();
		params.putWithEmptyDefault("AccountType", String.valueOf(accountType));
		// pagination must be set before this runs, since its index and size are read directly.
		params.putWithEmptyDefault("PageNo", String.valueOf(pagination.getPageIndex()));
		params.putWithEmptyDefault("PageSize", String.valueOf(pagination.getPageSize()));
		return params;
	}

	public int execute(NdPagination pagination ,int accountType ,Context context, NdCallbackListener<NdPageList<ThirdPlatformUserInfo>> listener) {
		this.accountType = accountType;	
		this.pagination = pagination;
		this.context = context;
		this.listener = listener;

		registerListeners();

		Logger.debug(tag, "begin request data!", context);

		return sendRequest();
	}
}
