/*
 * Fetches one page of friend records and reports them to the inherited listener as an NdPageList.
 * request saves pagination, friendUin, context and listener, creates a new RequestCallbacks and
 * sends; sendRequest stores the response buffer under the returned id. The success path runs
 * onResponse, which cancels the request, validates the packet and parses a status-0 reply in
 * parseFriendList. The failure paths send -2, -3 or the server status, along with a page that
 * holds only the pagination.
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

public class FriendListByAppRequest extends BaseRequest{

	private RequestCallbacks callbacks;
	/**
	 * Maps a request id to its reply buffer; cancelRequest removes the entry after the reply is
	 * read.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	private final short command = (short) 0x014E;
	private NdPagination pagination;
	
	/**
	 * Sent to the server as the AppId parameter in buildParams.
	 */
	private String friendUin;
	private int requestId;
	/**
	 * Set only by onResponse; until then, error reports pass null as the packet.
	 */
	private PacketParser response;
	
	public int request(NdPagination pagination, String friendUin,
			Context context, NdCallbackListener<NdPageList<NdFriendUserInfo>> listener) {

		this.pagination = pagination;
		this.friendUin = friendUin;
		this.context = context;
		this.listener = listener;
		initListeners();
		Logger.debug(this.tag, "begin request data!", context);
		return sendRequest();
	}
	private void initListeners() {
		callbacks = new RequestCallbacks();
		callbacks.setOnSuccessListener(new RequestCallbacks.SuccessListener() {

			@Override
			public void onSuccess(int requestId, int responseResult) {
				// Callbacks for any id other than the one this instance last sent are ignored.
				if (requestId == FriendListByAppRequest.this.requestId) {
					onResponse(requestId);
				}
			}
		});
		callbacks.setOnErrorListener(new RequestCallbacks.ErrorListener() {

			@Override
			public void onError(int requestId, int responseResult) {
				// A responseResult of zero is not reported.
				if (responseResult != 0
						&& requestId == FriendListByAppRequest.this.requestId) {
					notifyResult(response, -2, buildPageList());
				}
			}
		});
		callbacks.setOnExceptionListener(new RequestCallbacks.ExceptionListener() {

			@Override
			public void onException(int requestId, int responseResult, Exception e) {
				if (requestId == FriendListByAppRequest.this.requestId
						&& responseResult != 0) {
					notifyResult(response, -2, buildPageList());
				}
			}
		});
	}

	/**
	 * The page used by every error path: it holds the caller's pagination, with no list and no
	 * total.
	 */
	private NdPageList buildPageList(){
		NdPageList ndPage = new NdPageList();
		
		ndPage.setPagination(pagination);
		return ndPage;
	}
	
	/**
	 * 处理返回的数据
	 * 
	 * @param rquestId
	 *            接口请求ID
	 */
	private void onResponse(int rquestId) {
		// Fetch the buffer first, because cancelRequest below deletes it from the map.
		ResponseData data = pendingRequests.get(rquestId);

		// 取消请求
		cancelRequest();
		// Both an absent body and an invalid packet map to -3.
		if (data.getData() == null || data.getData().length == 0) {
			// 接口返回为空错误。
			notifyResult(response, -3,
					buildPageList());
			return;
		}
		// 保存返回的数据
		response = new PacketParser(data.getData());

		// 判断包是否合法
		if (!response.isValid()) {
			//　数据包不合法
			Logger.error(tag, "Invalid data!", context);
			notifyResult(response, -3,
					buildPageList());
			return;
		}

		// 获取返回的接口状态值（接口是否正确完成），如果返回0为正确完成
		int result = response.getSequence();
		switch (result) {

		case 0:
			// 数据请求成功
			Logger.debug(tag, "success request data!", context);
			// 解析数据
			parseFriendList(result);
			break;
		case 2:
			Logger.error(tag, "this error code is " + result, context);
			// Status 2 clears the session fields in SdkSettings, which other code reads.
			SdkSettings.sessionValid = false;
			SdkSettings.sessionUser = null;
			
			notifyResult(response, result, buildPageList());
			break;
		default:
			// 服务器返回错误值
			Logger.error(tag, "this error code is " + result, context);

			notifyResult(response, result, buildPageList());
			break;
		}
	}
	
	/**
	 * 取消网络请求
	 */
	private void cancelRequest() {
		try {
			NetworkManager.getInstance().cancel(requestId, callbacks);
			pendingRequests.remove(requestId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void parseFriendList(int result) {
		List<NdFriendUserInfo> unionInfos = new ArrayList<NdFriendUserInfo>();
		//《FriendList=<list>(UserID,NickName,Point,Emotion,CheckSum,OlineStatus);{0...*}》
		String friendList = response.getString("FriendList");
		
		if (friendList != null) {
			// Records are separated by ";" and fields by ","; a record needs at least five fields:
			// uin, nickname, point, emotion and checksum.
			String splitUnionInfo[] = friendList.split(";");
			if (splitUnionInfo != null && splitUnionInfo.length > 0) {

				String[] splitUserInfo;
				for (String oneSplitUserInfo : splitUnionInfo) {
					// "7,Cy,1,ok,k9,0" yields six parts, so the online status is set to 0;
					// "7,Cy,1,ok,k9" yields five and leaves it unset.
					splitUserInfo = oneSplitUserInfo.split(",");

					//判断消息格式是否完整
					if (splitUserInfo.length >= 5) {
						
						NdFriendUserInfo userInfo = new NdFriendUserInfo();
						
						NdBaseUserInfo baseUserInfo = new NdBaseUserInfo();
						baseUserInfo.setUin(splitUserInfo[0]);
						baseUserInfo.setNickName(splitUserInfo[1]);
						baseUserInfo.setCheckSum(splitUserInfo[4]);
						userInfo.setBaseUserInfo(baseUserInfo);
						
						userInfo.setPoint(splitUserInfo[2]);
						userInfo.setEmotion(splitUserInfo[3]);
						if (splitUserInfo.length > 5){
							String onlineStatus = splitUserInfo[5];
							// A blank status field is parsed as 0.
							if (onlineStatus == null || onlineStatus.trim().length() == 0)
								onlineStatus = "0";
							userInfo.setOnlineStatus(Integer.parseInt(onlineStatus));
						}
						
						unionInfos.add(userInfo);
					}
				}
			}
		}
		// A missing or blank TotalCount falls back to "0" before parsing.
		String strTotalCount = response.getString("TotalCount");

		if (strTotalCount == null
				|| strTotalCount.trim().equals("".trim())) {
			strTotalCount = "0";
		}
		//将查询的结果放置到ndPage中去
		NdPageList ndPage = buildPageList();
		ndPage.setList(unionInfos);
		ndPage.setTotalCount(Integer.parseInt(strTotalCount));
		notifyResult(response, result, ndPage);
	}
	
	/**
	 * 发送请求
	 * @return 请求ID
	 */
	private int sendRequest() {

		// 创建接收完接口返回的数据对象
		ResponseData data = new ResponseData();

		NetworkManager networkManager = NetworkManager
				.getInstance();
		ProtocolHelper.ensureInit();
		// 进行网络发送处理（其中包含创建请求ID）
		requestId = networkManager.send(ProtocolHelper
				.buildCommand(command, ServiceConstants.encodedValueG), buildRequestBody(), data,
				null, callbacks, context);

		// 缓存请求数据
		pendingRequests.put(requestId, data);
		return requestId;
	}
	
	/**
	 * 拼包
	 * @return 返回数据包字节数组
	 */
	private byte[] buildRequestBody() {
		// The first RequestPacker argument is 0 here.
		byte resultCode = 0;
		return new RequestPacker(resultCode, command, context)
				.buildPacketWithParams(buildParams());
	}
	
	/**
	 * 设置接口参数
	 * @return 参数字典
	 */
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		EmptyValueMap params = new EmptyValueMap();

		// The AppId parameter is filled from friendUin. PageNo and PageSize come from the
		// pagination object, so pagination must be non-null when request is called.
		params.putWithEmptyDefault("AppId", friendUin);
		params.putWithEmptyDefault("PageNo",
				String.valueOf(pagination.getPageIndex()));
		params.putWithEmptyDefault("PageSize",
				String.valueOf(pagination.getPageSize()));
		return params;
	}

}
