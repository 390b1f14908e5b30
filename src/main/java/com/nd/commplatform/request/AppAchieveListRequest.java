/*
 * Fetches one page of achievements for a game and user from the achievement service and hands the
 * listener an NdPageList of NdAppAchieveInfo. requestAchieveList stores its arguments in fields
 * and calls registerListeners to build the dispatcher. sendRequest then packs AppId, Uin, PageNo
 * and PageSize into a command-511 packet and records the ResponseData under the returned request
 * id. When the network layer reports success for that id, onResponse drops the pending entry,
 * validates the packet, and either parses the list or reports the status code. Transport errors
 * and exceptions are reported as -2, and empty or invalid replies as -3.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppAchieveListRequest extends BaseRequest {
	
	private NdPagination pagination;// 分页信息
	
	private int appId;//游戏id
	private String userUin;//用户uin
	private final short commandId = 511;//客户端与服务端之间的通讯命令号
	
	/**
	 * Holds the three callbacks; it is rebuilt on each requestAchieveList call and handed to both
	 * NetworkManager.sendRequest and cancelRequest.
	 */
	private RequestCallbacks dispatcher;
	private PacketParser response;
	/**
	 * Maps each sent request id to the ResponseData buffer the network layer fills; cancelRequest
	 * removes the entry once a reply arrives.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	/**
	 * Id of the latest request; every callback ignores ids that differ from it, so a reply to an
	 * earlier send on the same instance is dropped.
	 */
	private int requestId;


	public AppAchieveListRequest() {
	}
	
	/**
	 * 注册listener用于回调显示数据
	 */
	private void registerListeners(){
		dispatcher = new RequestCallbacks();
		dispatcher.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int requestId, int statusCode) {
				if(requestId == AppAchieveListRequest.this.requestId){
					onResponse(requestId);	
				}
			}
		});
		dispatcher.setErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int requestId, int errCode) {
				if(errCode != 0){
					if(requestId == AppAchieveListRequest.this.requestId){
						// Passes the response field, which stays null until a reply has been
						// parsed on this instance.
						notifyResult(response, -2, null);
					}
				}
			}			
		});
		dispatcher.setExceptionListener(new RequestCallbacks.ExceptionListener() {
			@Override
			public void onException(int requestId, int expCode, Exception e) {
				if(requestId == AppAchieveListRequest.this.requestId && expCode != 0){
					notifyResult(response, -2, null);
				}
			}
		});
	}
	
	/**
	 * build a NdPageList Object
	 * @return NdPageList Object
	 */
	private NdPageList buildPageList(){
		@SuppressWarnings("rawtypes")
		NdPageList ndPageList = new NdPageList();
		// The caller's pagination is attached so the listener can tell which page the list belongs
		// to.
		ndPageList.setPagination(pagination);
		return ndPageList;
	}
	
	/**
	 * 处理返回结果
	 * @param requestId
	 */
	private void onResponse(int requestId){
		// The entry must be read before cancelRequest, which removes it from pendingRequests.
		ResponseData rd = pendingRequests.get(requestId);
		cancelRequest();
		if(rd.getData() == null || rd.getData().length == 0){
			notifyResult(response, -3, null);
			return;
		}
		final byte[] data = rd.getData();
		
		response = new PacketParser(data);
		if(!response.isValid()){
			Logger.e(tag,"Invalid data!",context);
			notifyResult(response, -3, null);
			return;
		}
		
		// getSequence carries the server status: 0 parses the list, 2 also clears the shared
		// session flags, and any other value goes to the listener with no data.
		int statusCode = response.getSequence();
		
		switch(statusCode){
		case 0:
			Logger.d(tag,"success request data!",context);
			parseAchieveList(statusCode);
			break;
		case 2:
			// 清除多用户系统全局变量中的信息
			Logger.e(tag,"this error code is " + statusCode,context);
			SdkSettings.sessionValid = false;
			SdkSettings.sessionUser = null;
			notifyResult(response, statusCode, null);	
			break;
		default:
			Logger.e(tag,"this error code is " + statusCode,context);	
			notifyResult(response, statusCode, null);
			break;
		}	
		
	}
	
	/**
	 * 删除缓存数据
	 */
	private void cancelRequest(){
		try{
			NetworkManager.getInstance().cancelRequest(requestId, dispatcher);
			pendingRequests.remove(requestId);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析返回的成就信息列表，包括成就id，名称，描述
	 * @param statusCode
	 */
	@SuppressWarnings("rawtypes")
	private void parseAchieveList(int statusCode){		
		List<NdAppAchieveInfo> achieveInfos = new ArrayList<NdAppAchieveInfo>();
		String totalCount = null;
		JSONArray jAchieveList = response.getJsonArray("AchievementList");
		if(jAchieveList != null && jAchieveList.length() > 0){
			int len = jAchieveList.length();
			for(int i = 0; i < len; i++){
				// A JSONException inside one element skips only that element; the rest of the page
				// is still parsed.
				try {
					JSONObject jAchieveInfo = jAchieveList.getJSONObject(i);
					NdAppAchieveInfo appAchieveInfo = new NdAppAchieveInfo();
					// AchievementId, AchievementName and Description are required: getString
					// throws if any is missing, which drops the element.
					appAchieveInfo.setAchievementId(jAchieveInfo.getString("AchievementId"));
					appAchieveInfo.setAchievementName(jAchieveInfo.getString("AchievementName"));
					appAchieveInfo.setDescription(jAchieveInfo.getString("Description"));
					if(jAchieveInfo.has("IsUnlock")){
						// Only the integer 1 unlocks, e.g. IsUnlock 1 gives true while 0 or 2
						// gives false; an absent key also gives false.
						appAchieveInfo.setIsUnlock(1 == jAchieveInfo.getInt("IsUnlock") ? true : false);
					}else{
						appAchieveInfo.setIsUnlock(false);
					}
					// The optional fields are set only when their keys are present; absent ones
					// are left unset.
					if(jAchieveInfo.has("DisplayText")){
						appAchieveInfo.setDisplayText(jAchieveInfo.getString("DisplayText"));
					}
					if(jAchieveInfo.has("UpdateTime")){
						appAchieveInfo.setUpdateTime(jAchieveInfo.getString("UpdateTime"));
					}
					if(jAchieveInfo.has("CheckSum")){
						appAchieveInfo.setCheckSum(jAchieveInfo.getString("CheckSum"));
					}
					if(jAchieveInfo.has("CurrentValue")){
						appAchieveInfo.setCurrentValue(jAchieveInfo.getString("CurrentValue"));
					}
					if(jAchieveInfo.has("CompletValue")){
						appAchieveInfo.setCompletValue(jAchieveInfo.getString("CompletValue"));
					}
					achieveInfos.add(appAchieveInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// A missing or whitespace-only TotalCount becomes "0"; any other text goes to
		// Integer.parseInt, which throws NumberFormatException if it is not a whole number.
		totalCount = response.getString("TotalCount");
		if(totalCount == null || totalCount.trim().equals("".trim()) ){
			totalCount = "0" ;
		}
		@SuppressWarnings("unchecked")
		NdPageList ndPageList = buildPageList();
		ndPageList.setTotalCount(Integer.parseInt(totalCount));
		ndPageList.setList(achieveInfos);
		
		notifyResult(response, statusCode, ndPageList);		
	}
	
	private int sendRequest(){
		ResponseData responseData = new ResponseData();
		NetworkManager nm = NetworkManager.getInstance();
		
		String postUrl = null;
		ProtocolHelper.init();
		postUrl = ProtocolHelper.buildUrl(commandId, ServiceConstants.ACHIEVE_SERVICE);
		
		// dispatcher must already exist here, which is why requestAchieveList calls
		// registerListeners first.
		requestId = nm.sendRequest(postUrl, buildRequestBody(), responseData, null, dispatcher,context);
		pendingRequests.put(requestId, responseData);
		return requestId;
	}
	

	/**
	 * 构造请求包：
	 * @return the data
	 */
	private byte[] buildRequestBody(){
		RequestPacker rp = new RequestPacker((byte) 0,commandId,context);
		return rp.buildPacketWithParams(buildParams());
	}
	
	/**
	 * 构造请求包参数
	 */
	@SuppressWarnings("serial")
	private HashMap<String, String> buildParams(){
		Logger.d("TAG","Set request parameters!",context);
		EmptyValueMap buildParams = new EmptyValueMap();

		buildParams.putWithEmptyDefault("AppId",String.valueOf(appId));//游戏id
		buildParams.putWithEmptyDefault("Uin",userUin);//用户uin
		// pagination must be non-null; index and size are sent as decimal strings, e.g. index 1
		// and size 20 give PageNo "1" and PageSize "20".
		String pageNoStr = String.valueOf(pagination.getPageIndex());
		String pageSizeStr = String.valueOf(pagination.getPageSize());
		buildParams.putWithEmptyDefault("PageNo",pageNoStr);//分页页码
		buildParams.putWithEmptyDefault("PageSize",pageSizeStr);//分页大小
		
		return buildParams;
	}
	
	/**
	 * 请求成就列表，分页获取
	 * @param pagination 分页信息
	 * @param appId 游戏id
	 * @param userUin 用户uin
	 * @param listener 回调监听
	 * @return 请求id
	 */
	public int requestAchieveList(NdPagination pagination, 
			int appId,
			String userUin,
			Context context,
			NdCallbackListener<NdPageList<NdAppAchieveInfo>> listener){	
		
		// These fields are overwritten on each call, so one instance tracks only its most recent
		// request.
		this.appId = appId;
		this.pagination = pagination;
		this.userUin = userUin;
		this.context = context;
		this.listener = listener;
		
		registerListeners();
		Logger.d(tag,"begin request data!",context);
		return sendRequest();
	}
}
