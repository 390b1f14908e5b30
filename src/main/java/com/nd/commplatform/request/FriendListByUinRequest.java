/*
 * Asks the server for one page of friend records for a given user id and returns them to the
 * inherited listener as an NdPageList. Page index and size are kept as plain ints, and
 * buildPageList creates a new NdPagination from them for each report. request stores the inputs,
 * creates callbacks and sends. The success callback runs onResponse, which reads and removes the
 * buffered reply, validates it and parses a status-0 reply in parseFriendList; the error paths
 * report -2, -3 or the server status with an empty page.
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

public class FriendListByUinRequest extends BaseRequest{

	private RequestCallbacks callbacks;
	/**
	 * Maps a request id to its reply buffer, which NetworkManager fills and cancelRequest removes.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	private final short command = (short) 0x0134;
	private int pageSize;

	/**
	 * Defaults to 1; request overwrites it only with values above 1.
	 */
	private int pageIndex = 1;
	private String friendUin;
	private int requestId;
	/**
	 * Null until onResponse parses a packet, so earlier error callbacks pass null.
	 */
	private PacketParser response;
	
	public int request(String friendUin, int pageIndex, int pageSize,
			Context context, NdCallbackListener listener) {

		this.friendUin = friendUin;
		// A pageIndex of 0 or -3 leaves 1 in place, while 4 stores 4. The stored value is what is
		// sent as PageNo and reported back in the page.
		if( pageIndex > 1){
			this.pageIndex = pageIndex;
		}
		this.pageSize = pageSize;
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
				// Only the latest id sent by this instance is handled.
				if (requestId == FriendListByUinRequest.this.requestId) {
					onResponse(requestId);
				}
			}
		});
		callbacks.setOnErrorListener(new RequestCallbacks.ErrorListener() {

			@Override
			public void onError(int requestId, int responseResult) {
				// Errors with a responseResult of zero are not reported.
				if (responseResult != 0
						&& requestId == FriendListByUinRequest.this.requestId) {
					notifyResult(response, -2, buildPageList());
				}
			}
		});
		callbacks.setOnExceptionListener(new RequestCallbacks.ExceptionListener() {

			@Override
			public void onException(int requestId, int responseResult, Exception e) {
				if (requestId == FriendListByUinRequest.this.requestId
						&& responseResult != 0) {
					notifyResult(response, -2, buildPageList());
				}
			}
		});
	}

	/**
	 * Each call returns a new page and a new pagination object that hold the stored pageIndex and
	 * pageSize.
	 */
	private NdPageList buildPageList(){
		NdPageList ndPage = new NdPageList();
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(pageIndex);
		pagination.setPageSize(pageSize);
		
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
		// Taken before cancelRequest removes the map entry.
		ResponseData data = pendingRequests.get(rquestId);

		// 取消请求
		cancelRequest();
		// An empty body and an invalid packet both report -3.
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
			// Status 2 clears the SdkSettings session fields before the error is reported.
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
		// The page is built first; the list and total are filled in below before the single
		// notifyResult call.
		NdPageList ndPage = buildPageList();
		List<NdFriendUserInfo> unionInfos = new ArrayList<NdFriendUserInfo>();
		String friendList = response.getString("FriendList");
		
		if (friendList != null) {
			String splitUnionInfo[] = friendList.split(";");
			if (splitUnionInfo != null && splitUnionInfo.length > 0) {

				String[] splitAppInfo;
				for (String oneSplitAppInfo : splitUnionInfo) {
					// Records need at least six parts here, so the online status field is always
					// present. "5,Di,2,ok,z1,1" is kept with status 1. "5,Di,2,ok,z1" and
					// "5,Di,2,ok,z1," are skipped, because split drops the trailing empty string.
					splitAppInfo = oneSplitAppInfo.split(",");

					//判断消息格式是否完整
					if (splitAppInfo.length >= 6) {
						//UserID
						//NickName
						//Point
						//Emotion
						//checkSum
						
						NdFriendUserInfo userInfo = new NdFriendUserInfo();
						
						NdBaseUserInfo baseUserInfo = new NdBaseUserInfo();
						baseUserInfo.setUin(splitAppInfo[0]);
						baseUserInfo.setNickName(splitAppInfo[1]);
						
						userInfo.setPoint(splitAppInfo[2]);
						userInfo.setEmotion(splitAppInfo[3]);

						baseUserInfo.setCheckSum(splitAppInfo[4]);
						userInfo.setBaseUserInfo(baseUserInfo);
						
						if (splitAppInfo.length >= 5){
							String onlineStatus = splitAppInfo[5];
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
		//将查询的结果放置到ndPage中去
		ndPage.setList(unionInfos);
		String strTotalCount = response.getString("TotalCount");

		// A missing or blank TotalCount becomes 0.
		if (strTotalCount == null
				|| strTotalCount.trim().equals("".trim())) {
			strTotalCount = "0";
		}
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

		// PageNo uses the adjusted pageIndex, not the raw argument given to request.
		params.putWithEmptyDefault("FriendUin", friendUin);
		params.putWithEmptyDefault("PageNo", String.valueOf(pageIndex));
		params.putWithEmptyDefault("PageSize", String.valueOf(pageSize));
		return params;
	}

}
