/*
 * Fetches one page of system messages from the platform service (command 421) and delivers an
 * NdPageList of NdSysMsgInfo. requestSysMsgList stores the pagination, registers the callbacks and
 * sends PageNo and PageSize. onResponse validates the reply and, on status 0, parses MsgList and
 * TotalCount. Every call to notifyResult here passes a page list carrying the caller's pagination,
 * including the -2, -3, status 2 and other error paths, so failures still deliver a list object
 * rather than null.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdBaseAppInfo;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdSysMsgInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysMsgListRequest extends BaseRequest {
	
	private NdPagination pagination;//分页信息	
	private final short commandId = 421;//客户端与服务端之间的通讯命令号
	
	private RequestCallbacks dispatcher;
	private PacketParser response;
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	/**
	 * Latest request id; callbacks carrying any other id are ignored.
	 */
	private int requestId;

	public SysMsgListRequest() {
	}
	
	/**
	 * 处理获取系统消息结果
	 */
	private void registerListeners(){
		dispatcher = new RequestCallbacks();
		dispatcher.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int requestId, int statusCode) {
				if(requestId == SysMsgListRequest.this.requestId){
					onResponse(requestId);	
				}
			}
		});
		dispatcher.setErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int requestId, int errCode) {
				if(errCode != 0){
					if(requestId == SysMsgListRequest.this.requestId){
						// On failure the page list carries only the pagination; no items or total
						// count are set.
						notifyResult(response, -2, buildPageList());
					}
				}
			}			
		});
		dispatcher.setExceptionListener(new RequestCallbacks.ExceptionListener() {
			@Override
			public void onException(int requestId, int expCode, Exception e) {
				if(requestId == SysMsgListRequest.this.requestId && expCode != 0){
					notifyResult(response, -2, buildPageList());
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
		ndPageList.setPagination(pagination);
		return ndPageList;
	}
	
	private void onResponse(int requestId){
		// Read before cancelRequest, which removes this entry from pendingRequests.
		ResponseData rd = pendingRequests.get(requestId);
		cancelRequest();
		if(rd.getData() == null || rd.getData().length == 0){
			notifyResult(response, -3, buildPageList());
			return;
		}
		final byte[] data = rd.getData();
		
		response = new PacketParser(data);
		if(!response.isValid()){
			Logger.e(tag,"Invalid data!",context);
			notifyResult(response, -3, buildPageList());
			return;
		}
		
		// 0 parses the messages, 2 also clears the shared session flags, and other codes send a
		// bare page list.
		int statusCode = response.getSequence();
		switch(statusCode){
		case 0:
			Logger.d(tag,"success request data!",context);
			parseSysMsgList(statusCode);
			break;
		case 2:
			// 清除多用户系统全局变量中的信息
			Logger.e(tag,"this error code is " + statusCode,context);
			SdkSettings.sessionValid = false;
			SdkSettings.sessionUser = null;
			notifyResult(response, statusCode, buildPageList());
			break;
		default:
			Logger.e(tag,"this error code is " + statusCode,context);
			notifyResult(response, statusCode, buildPageList());
			break;
		}				
	}
	
	/**
	 * 删除缓存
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
	 * 解析系统消息数据
	 * @param statusCode
	 */
	@SuppressWarnings("rawtypes")
	private void parseSysMsgList(int statusCode){	
		List<NdSysMsgInfo> sysMsgList = new ArrayList<NdSysMsgInfo>();
		String totalCount = null;
		JSONArray jMsgList = response.getJsonArray("MsgList");
		if(jMsgList != null && jMsgList.length() > 0){
			int len = jMsgList.length();
			for(int i = 0; i < len; i++){
				// A JSONException inside one message skips only that message; the rest of the page
				// is still parsed.
				try {
					JSONObject jMsgInfo = jMsgList.getJSONObject(i);
					NdSysMsgInfo sysMsgInfo = new NdSysMsgInfo();
					// MsgId, Sender, AppId, CheckSum, Content, SendTime and State are all read
					// with throwing getters, so a missing one drops the message.
					sysMsgInfo.setMsgId(jMsgInfo.getString("MsgId"));
					// Sender, AppId and CheckSum are grouped into an NdBaseAppInfo, and Content is
					// wrapped in an NdMsgContent.
					NdBaseAppInfo appInfo = new NdBaseAppInfo();
					appInfo.setAppName(jMsgInfo.getString("Sender"));
					appInfo.setAppId(jMsgInfo.getInt("AppId"));
					appInfo.setCheckSum(jMsgInfo.getString("CheckSum"));
					sysMsgInfo.setAppInfo(appInfo);
					NdMsgContent msgContent = new NdMsgContent();
					msgContent.setContent(jMsgInfo.getString("Content"));
					sysMsgInfo.setMsgContent(msgContent);
					sysMsgInfo.setSendTime(jMsgInfo.getString("SendTime"));
					String status = jMsgInfo.getString("State") ;
					// A blank State counts as "0"; any nonzero number gives true, e.g. "0" gives
					// false and "1" or "2" gives true, while non-numeric text makes parseInt throw
					// NumberFormatException.
					if(status == null || status.trim().equals("".trim())){
						status = "0" ;
					}
					sysMsgInfo.setStatus(Integer.parseInt(status) == 0 ? false : true);
					sysMsgList.add(sysMsgInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// A missing or whitespace-only TotalCount becomes "0" before parsing; other non-numeric
		// text makes parseInt throw.
		totalCount = response.getString("TotalCount");
		if(totalCount == null || totalCount.trim().equals("".trim()) ){
			totalCount = "0" ;
		}
		@SuppressWarnings("unchecked")
		NdPageList ndPageList = buildPageList();
		ndPageList.setTotalCount(Integer.parseInt(totalCount));
		ndPageList.setList(sysMsgList);
		
		notifyResult(response, statusCode, ndPageList);		
	}
	
	private int sendRequest(){
		ResponseData responseData = new ResponseData();
		NetworkManager nm = NetworkManager.getInstance();
		
		String postUrl = null;
		ProtocolHelper.init();
		postUrl = ProtocolHelper.buildUrl(commandId, ServiceConstants.PLATFORM_SERVICE);
		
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
		
		// pagination must be non-null; e.g. index 2 and size 10 give PageNo "2" and PageSize "10".
		String pageNoStr = String.valueOf(this.pagination.getPageIndex());
		String pageSizeStr = String.valueOf(this.pagination.getPageSize());
		buildParams.putWithEmptyDefault("PageNo",pageNoStr);//分页码
		buildParams.putWithEmptyDefault("PageSize",pageSizeStr);//分页大小
		
		return buildParams;
	}
	
	/**
	 * 请求系统消息列表
	 * @param pagination 分页信息
	 * @param listener 回调监听
	 * @return 请求id
	 */
	public int requestSysMsgList(NdPagination pagination, 
										Context context,
										NdCallbackListener<NdPageList<NdSysMsgInfo>> listener){
		this.pagination = pagination;
		this.context = context;
		this.listener = listener;
		
		// registerListeners must run before sendRequest, which hands the dispatcher to
		// NetworkManager.
		registerListeners();
		Logger.d(tag,"begin request data!",context);
		return sendRequest();
	}

}
