/*
 * Requests one page of user entries for a leaderboard under command 503. The result carries the
 * caller's pagination, the total count and, when logged in, the current user's own entry.
 * requestUserRank stores the pagination, board id, uin, subType and type, and makeParams turns
 * them into request parameters, adding device and app details when isSelfRankRequest holds. When
 * getSequence gives 0 on the reply, deliverResult builds an NdRankPageList from
 * UserLeaderBoardList, TotalCount, MyLeaderBoard and, for self requests, ShareText. Error and
 * exception callbacks report -2, empty or invalid replies report -3, and other values are passed
 * through.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdRankPageList;
import com.nd.commplatform.entry.NdUserRankInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRankPageRequest extends BaseRequest {
	private PacketParser responseParser;
	private RequestCallbacks callbacks;
	/**
	 * The instance given to requestUserRank; its page index and size become PageNo and PageSize,
	 * and it is set on the result.
	 */
	private NdPagination pagination;
	private String leaderBoardId;
	private String uin;
	private int subType;
	private int type;
	private int requestId;
	private HashMap<Integer, ResponseData> responseMap = new HashMap<Integer, ResponseData>();
	private final short commandId = 503;

	private void setCallbacks() {
		callbacks = new RequestCallbacks();
		// 设置请求成功的回调处理函数
		callbacks.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int sequence, int packetId) {
				if (sequence == requestId) {
					onResponse(sequence);
				}
			}
		});
		// 设置服务器返回失败状况的回调处理函数
		callbacks.setErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int sequence, int errorCode) {
				if (errorCode != 0 && sequence == requestId) {
					notifyListener(responseParser, -2, null);
				}
			}
		});

		// 设置IO异常或网络未连接状况下的回调处理函数
		callbacks.setExceptionListener(new RequestCallbacks.ExceptionListener() {
			@Override
			public void onException(int sequence, int errorCode, Exception e) {
				if (sequence == requestId && errorCode != 0) {
					notifyListener(responseParser, -2, null);
				}
			}
		});
	}

	/**
	 * Uses the request's pagination rather than values from the reply.
	 */
	private NdRankPageList createRankPageList() {
		NdRankPageList rankPageList = new NdRankPageList();
		rankPageList.setPagination(pagination);
		return rankPageList;
	}

	/**
	 * The buffer is read before cleanup removes it. Cleanup precedes every notification, so the
	 * callbacks are already unregistered when the listener runs.
	 */
	private void onResponse(int sequence) {
		ResponseData responseData = responseMap.get(sequence);

		cleanup();

		if (responseData.getData() == null || responseData.getData().length == 0) {
			notifyListener(responseParser, -3, null);
			return;
		}

		responseParser = new PacketParser(responseData.getData());
				
		if (!responseParser.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			notifyListener(responseParser, -3, null);
			return;
		}

		// 0 builds the page result, 2 also clears SdkSettings.loggedIn and sessionId, and other
		// values go to the listener with no data.
		int version = responseParser.getSequence();
		switch (version) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			deliverResult(version);
			break;
		case 2:
			Logger.error(tag, "this error code is " + version, context);
			SdkSettings.loggedIn = false;
			SdkSettings.sessionId = null;
			notifyListener(responseParser, version, null);
			break;
		default:
			Logger.error(tag, "this error code is " + version, context);
			notifyListener(responseParser, version, null);
			break;
		}
	}

	private void cleanup() {
		try {
			NetworkManager.getInstance().unregister(requestId, callbacks);
			responseMap.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * rankInfoArray stays null when the array is missing or empty, so the result's list is null
	 * rather than empty. Uin, NickName, Score, UserRank and UpdateTime are required, and CheckSum
	 * and DisplayText are optional. Because add is the last step in the try, an entry that throws
	 * JSONException is skipped entirely.
	 */
	private void deliverResult(int errorCode) {
		JSONArray jsonArray = responseParser.getJsonArray("UserLeaderBoardList");
		// a list of user rank info
		List<NdUserRankInfo> rankInfoArray = null;
		if (jsonArray == null || jsonArray.length() <= 0) { // empty rank list
		} else {
			rankInfoArray = new ArrayList<NdUserRankInfo>();
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					NdUserRankInfo rankInfo = new NdUserRankInfo();
					rankInfo.setUin(jsonObject.getString("Uin"));
					rankInfo.setNickName(jsonObject.getString("NickName"));
					if (jsonObject.has("CheckSum")) {
						rankInfo.setCheckSum(jsonObject.getString("CheckSum"));
					}
					rankInfo.setScore(jsonObject.getString("Score"));
					rankInfo.setUserRank(jsonObject.getString("UserRank"));
					rankInfo.setUpdateTime(jsonObject.getString("UpdateTime"));
					if (jsonObject.has("DisplayText")) {
						rankInfo.setDisplayText(jsonObject.getString("DisplayText"));
					}
					rankInfoArray.add(rankInfo);
				}  catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// A missing or blank TotalCount becomes "0" before it is parsed below.
		String totalcount = responseParser.getString("TotalCount");
		if (totalcount == null || totalcount.trim().equals("".trim())) {
			totalcount = "0";
		}
		
		// get my(self user)'s rank info
		NdUserRankInfo myRankInfo = null;
		// The own entry is read only while logged in. MyLeaderBoard arrives as a string and is
		// parsed here. If that parse fails, myRankInfo stays null. If a required field such as Uin
		// or UserRank is missing, a partly filled object remains. A missing CheckSum becomes null
		// and a missing Score becomes an empty string.
		if (SdkSettings.loggedIn) {
			String rankInfoJsonStr = responseParser.getString("MyLeaderBoard");
			if (rankInfoJsonStr != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(rankInfoJsonStr);
					myRankInfo = new NdUserRankInfo();
					myRankInfo.setUin(jsonObject.getString("Uin"));
					myRankInfo.setNickName(jsonObject.getString("NickName"));
					myRankInfo.setCheckSum(jsonObject.optString("CheckSum", null));
					myRankInfo.setScore(jsonObject.optString("Score", "".trim()));
					myRankInfo.setUserRank(jsonObject.getString("UserRank"));
					if (jsonObject.has("UpdateTime")) {
						myRankInfo.setUpdateTime(jsonObject.getString("UpdateTime"));
					}
					if (jsonObject.has("DisplayText")) {
						myRankInfo.setDisplayText(jsonObject.getString("DisplayText"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		NdRankPageList rankPageList = createRankPageList();
		rankPageList.setTotalCount(Integer.parseInt(totalcount));
		rankPageList.setList(rankInfoArray);
		rankPageList.setT(myRankInfo);
		
		// ShareText is attached as extras only for self requests, and only when it is non-blank.
		if(isSelfRankRequest()) { 
			String shareText = responseParser.getString("ShareText");
			if(shareText != null && !"".equals(shareText.trim())) {
				rankPageList.setExtras(shareText);
			}
		}
		
		notifyListener(responseParser, errorCode, rankPageList);
	}

	private int sendRequest() {
		ResponseData responseData = new ResponseData();
		requestId = NetworkManager.getInstance().send(
				ProtocolHelper.getInstance().buildAddress(503, ServerConfig.rankServer),
				makePacket(), responseData, null, callbacks, context);
		responseMap.put(requestId, responseData);
		return requestId;
	}

	private byte[] makePacket() {
		RequestPacker packer = new RequestPacker((byte) 0,
				commandId, context);
		byte[] packet = packer.buildPacketWithParams(makeParams());
		return packet;
	}

	/**
	 * Every parameter goes through putWithEmptyDefault. The self-request extras are a fixed
	 * Platform value, the OS version, the package name and the app version code.
	 */
	private HashMap<String, String> makeParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		EmptyValueMap<String, String> params = new EmptyValueMap<String, String>(); 
		params.putWithEmptyDefault("LeaderBoardId", leaderBoardId);
		params.putWithEmptyDefault("Uin", uin);
		params.putWithEmptyDefault("SubType", String.valueOf(subType));
		params.putWithEmptyDefault("Type", String.valueOf(type));
		params.putWithEmptyDefault("PageNo", String.valueOf(pagination.getPageIndex()));
		params.putWithEmptyDefault("PageSize", String.valueOf(pagination.getPageSize()));
		if(isSelfRankRequest()) {
			params.putWithEmptyDefault("Platform", "8");
			params.putWithEmptyDefault("OsVersion", DeviceInfo2.getOsVersion());
			params.putWithEmptyDefault("AppIdentifier", this.context.getPackageName());
			params.putWithEmptyDefault("AppVersion", String.valueOf(DeviceInfo2.getAppVersionCode(this.context)));
		}
		return (HashMap<String, String>) params;
	}
	
	/**
	 * True only on page 1, and then only when no uin was given while logged in, or the given uin
	 * equals SdkSettings.uin. For example, page 1 with a null uin while logged in gives true, and
	 * page 2 always gives false. It is evaluated again in deliverResult against SdkSettings at
	 * that time, so a login change between send and reply can change the answer.
	 */
	private boolean isSelfRankRequest() {
		int currIndex = pagination.getPageIndex();
		if(1 == currIndex) {
			String myUin = this.uin;
			if(myUin == null && SdkSettings.loggedIn){
				return true;
			}
			if(SdkSettings.uin != null && SdkSettings.uin.equals(myUin)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * pagination must not be null, because makeParams and isSelfRankRequest call its getters while
	 * the packet is built. The return value is the request id used to match replies.
	 */
	public int requestUserRank(NdPagination pagination, String leaderBoardId, String uin, int subType, int type, Context context, NdCallbackListener<NdRankPageList<NdUserRankInfo>> listener) {
		this.pagination = pagination;
		this.leaderBoardId = leaderBoardId;
		this.uin = uin;
		this.subType = subType;
		this.type = type;
		this.context = context;
		this.listener = listener;
		setCallbacks();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
