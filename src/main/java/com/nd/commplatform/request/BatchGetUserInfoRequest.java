/*
 * Fetches profile data for a list of user ids from the account service (command 20) and hands the
 * listener a List of NdUserInfo. start stores the ids and flags, and registerListeners builds a
 * dispatcher whose callbacks react only to the current requestId. sendRequest sends the packed
 * body and keeps a ResponseData under the returned id. On success handleResponse takes that
 * buffer, drops the pending entry, validates the packet and reads its sequence as the result code;
 * only code 0 parses users. Network errors report -2, and empty or invalid replies report -3.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchGetUserInfoRequest extends BaseRequest {

	/**
	 * Order matters: when a reply entry lacks "Uin", the id at the same index is used instead.
	 */
	private List<String> userIds;
	private boolean fetchBaseInfo;
	private boolean fetchPoint;
	private boolean fetchEmotion;
	/**
	 * Built anew on every start and passed to send and cancel, so replies for this request reach
	 * the listeners registered below.
	 */
	private RequestCallbacks dispatcher;
	private int requestId;
	/**
	 * The last parsed reply. It stays null until a packet arrives, so an early -2 callback carries
	 * an empty result description.
	 */
	private PacketParser response;
	private final short command = 20;
	/**
	 * Maps a request id to the buffer the network layer fills. clearPending removes the entry once
	 * the reply is handled.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	
	/**
	 * Defaults ask for every part, but start overwrites all three flags anyway.
	 */
	public BatchGetUserInfoRequest() {
		fetchBaseInfo = true;
		fetchPoint = true;
		fetchEmotion = true;
	}
	
	private void registerListeners() {
		dispatcher = new RequestCallbacks();
		dispatcher.register(new RequestCallbacks.SuccessListener() {
			public void onSuccess(int _requestId, int status) {
				if (_requestId == requestId) {
					handleResponse(_requestId);
				}
			}
		});
		dispatcher.register(new RequestCallbacks.ErrorListener() {
			public void onError(int _requestId, int error) {
				// A zero error code is ignored, and so is any id other than the latest one sent.
				if (error != 0 && _requestId == requestId) {
					notifyResult(response, -2, null);
				}
			}
		});
		dispatcher.register(new RequestCallbacks.ExceptionListener() {
			public void onException(int _requestId, int error, Exception e) {
				if (_requestId == requestId && error != 0) {
					notifyResult(response, -2, null);
				}
			}
		});
	}
	
	private void resetStateOnMainThread(){
		Handler handler = new Handler(context.getMainLooper());
		handler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				SdkSettings.payPasswordChecked = false;
				SdkSettings.sessionToken = null;
			}
		});
	}

	private void handleResponse(int _requestId) {
		// Read the buffer before clearPending, because clearPending removes this entry from the
		// map.
		ResponseData packet = pendingRequests.get(_requestId);
		clearPending();
		if(packet.getData() == null || packet.getData().length == 0){
			notifyResult(response, -3, null);
		}else{
			response = new PacketParser(packet.getData());
			if(!response.isValid()){
				Logger.error(tag, "Invalid data!", context);
				notifyResult(response, -3, null);
			}else{
				// The packet's sequence field serves as the server result code. 0 means success, 2
				// means the session is invalid (notifyResult then also fires onSessionInvalid),
				// and any other code is passed through unchanged.
				int sequence = response.getSequence();
				switch (sequence) {
				case 0:
					Logger.debug(tag, "success request data!", context);
					parseUsers(sequence);
					break;
				case 2:
					Log.d("BatchGetUserInfoListact","true");
					Logger.error(tag, "this error code is " + sequence, context);
					notifyResult(response, sequence, null);
					break;
				default:
					Logger.error(tag, "this error code is " + sequence, context);
					notifyResult(response, sequence, null);
					break;
				}
			}
		}
	}
	
	private void clearPending() {
		try {
			NetworkManager.getInstance().cancel(requestId, dispatcher);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void parseUsers(int sequence) {
		List<NdUserInfo> ndUserInfos = new ArrayList<NdUserInfo>();
		// An absent or empty "UserList" still ends in code 0 with an empty list.
		JSONArray users = response.getJsonArray("UserList");
		if(users != null && users.length()>0){
			int sum = users.length();
			JSONObject user;
			NdUserInfo userInfos;
			String sex;
			NdSex ndSex;
			for(int i=0; i<sum; i++){
				try {
					// A JSONException skips only this entry, so the list can be shorter than the
					// ids sent. The Uin fallback still indexes by array position, not by surviving
					// users.
					user = users.getJSONObject(i);
					userInfos = new NdUserInfo();
					if(user.has("Uin")){
						userInfos.setUin(user.getString("Uin"));
					}else{
						userInfos.setUin(userIds.get(i));
					}
					if(user.has("NickName")){
						userInfos.setNickName(user.getString("NickName"));
					}
					if(user.has("BornYear")){
						userInfos.setBornYear(user.getString("BornYear"));
					}
					if(user.has("BornMonth")){
						userInfos.setBornMonth(user.getString("BornMonth"));
					}
					if(user.has("BornDay")){
						userInfos.setBornDay(user.getString("BornDay"));
					}
					if(user.has("Sex")){
						// "1" maps to Male and "2" to Female; anything else becomes NULL. When the
						// key is missing, setSex is not called at all.
						sex = user.getString("Sex");
						ndSex = NdSex.NULL;
						if(sex != null){
							if(sex.equals("1")){
								ndSex = NdSex.Male;
							}else if(sex.equals("2")){
								ndSex = NdSex.Female;
							}
						}
						userInfos.setSex(ndSex);
					}
					if(user.has("Province")){
						userInfos.setProvince(user.getString("Province"));
					}
					if(user.has("City")){
						userInfos.setCity(user.getString("City"));
					}
					if(user.has("TrueName")){
						userInfos.setTrueName(user.getString("TrueName"));
					}
					if(user.has("Point")){
						userInfos.setPoint(user.getString("Point"));
					}
					if(user.has("Emotion")){
						userInfos.setEmotion(user.getString("Emotion"));
					}
					if(user.has("CheckSum")){
						userInfos.setCheckSum(user.getString("CheckSum"));
					}
					ndUserInfos.add(userInfos);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		notifyResult(response, sequence, ndUserInfos);
	}

	private int sendRequest() {
		ResponseData rsp = new ResponseData();
		NetworkManager nm = NetworkManager.getInstance();
		ProtocolHelper ph = ProtocolHelper.getInstance();
		// lookupName gets the literal 20, the same value as the command field packed by buildBody,
		// so both must change together.
		requestId = nm.send(ph.lookupName(20, ServiceConstants.accountService), buildBody(), rsp, null, dispatcher, context);
		pendingRequests.put(requestId, rsp);
		return requestId;
	}

	private byte[] buildBody() {
		RequestPacker packer = new RequestPacker((byte) 0, command, context);
		return packer.buildPacketWithParams(buildParams());
	}

	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		EmptyValueMap<String, String> params = new EmptyValueMap<String, String>();
		String userIdList = "".trim();
		if (userIds != null) {
			// Each id gets a trailing comma, and the last one is then cut off: ["a","b"] builds
			// "a,b," and sends "a,b". A null or empty list sends an empty UinList.
			StringBuffer ids = new StringBuffer("".trim());
			for (String id : userIds) {
				ids.append(id).append(',');
			}
			if (ids.length() > 0) {
				userIdList = ids.substring(0, ids.length() - 1);
			}
		}
		params.putWithEmptyDefault("UinList", userIdList);
		params.putWithEmptyDefault("GetBaseInfo", fetchBaseInfo ? "1" : "0");
		params.putWithEmptyDefault("GetPoint", fetchPoint ? "1" : "0");
		params.putWithEmptyDefault("GetEmotion", fetchEmotion ? "1" : "0");
		return params;
	}

	/**
	 * Returns the request id from the network layer; the results arrive later through _listener.
	 */
	public int start(List<String> userIds, boolean fetchBaseInfo,
			boolean fetchPoint, boolean fetchEmotion, Context _context,
			NdCallbackListener<List<NdUserInfo>> _listener) {
		this.userIds = userIds;
		this.fetchBaseInfo = fetchBaseInfo;
		this.fetchPoint = fetchPoint;
		this.fetchEmotion = fetchEmotion;
		context = _context;
		listener = _listener;
		registerListeners();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
