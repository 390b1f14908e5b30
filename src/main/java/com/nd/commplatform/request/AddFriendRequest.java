/*
 * Sends one add-friend command for a user id and a note, then turns the server's reply into a call
 * on the inherited listener. request stores the inputs, builds a fresh RequestCallbacks set and
 * calls sendRequest, which registers a ResponseData buffer under the id that NetworkManager
 * returns. The success callback leads to onResponse, which reads that buffer, cancels the request,
 * checks the packet and either parses it in parseResult or reports an error code. The error and
 * exception callbacks report -2 with no result object.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdRequestAddFriendResult;

import java.util.HashMap;

public class AddFriendRequest extends BaseRequest{

	private RequestCallbacks callbacks;
	/**
	 * Maps each request id to the buffer that NetworkManager fills; an entry lives from
	 * sendRequest until cancelRequest removes it.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	private final short command = (short) 0x0131;
	private String friendUin;
	private String note;

	private int requestId;
	/**
	 * Assigned only in onResponse, so an error callback that fires before any reply has been
	 * parsed passes null to notifyResult.
	 */
	private PacketParser response;
	
	/**
	 * Returns the request id from NetworkManager. The fields must be set before sendRequest,
	 * because buildParams reads friendUin and note while the body is packed.
	 */
	public int request(String friendUin, String note,
			Context context, NdCallbackListener listener) {

		this.friendUin = friendUin;
		this.note = note;
	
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
				// Ids are compared with the current field, so callbacks for an earlier request
				// made through this same instance are ignored.
				if (requestId == AddFriendRequest.this.requestId) {
					onResponse(requestId);
				}
			}
		});
		callbacks.setOnErrorListener(new RequestCallbacks.ErrorListener() {

			@Override
			public void onError(int requestId, int responseResult) {
				// A responseResult of zero produces no callback here.
				if (responseResult != 0
						&& requestId == AddFriendRequest.this.requestId) {
					notifyResult(response, -2, null);
				}
			}
		});
		callbacks.setOnExceptionListener(new RequestCallbacks.ExceptionListener() {

			@Override
			public void onException(int requestId, int responseResult, Exception e) {
				if (requestId == AddFriendRequest.this.requestId
						&& responseResult != 0) {
					notifyResult(response, -2, null);
				}
			}
		});
	}

	private void cancelRequest() {
		try {
			NetworkManager.getInstance().cancel(requestId, callbacks);
			pendingRequests.remove(requestId);
		} catch (Exception ex) { 
			ex.printStackTrace();
		}
	}
	/**
	 * 处理返回的数据
	 * 
	 * @param rquestId
	 *            接口请求ID
	 */
	private void onResponse(int rquestId) {
		// The buffer must be read before cancelRequest, which removes this map entry.
		ResponseData data = pendingRequests.get(rquestId);

		// 取消请求
		cancelRequest();
		if (data.getData() == null || data.getData().length == 0) {
			// 接口返回为空错误。
			notifyResult(response, -3,
					null);
			return;
		}
		// 保存返回的数据
		response = new PacketParser(data.getData());

		// 判断包是否合法
		if (!response.isValid()) {
			//　数据包不合法
			Logger.error(tag, "Invalid data!", context);
			notifyResult(response, -3,
					null);
			return;
		}

		// 获取返回的接口状态值（接口是否正确完成），如果返回0为正确完成
		int result = response.getSequence();
		switch (result) {

		case 0:
			// 数据请求成功
			Logger.debug(tag, "success request data!", context);
			// 解析数据
			parseResult(result);
			break;
		case 2:
			Logger.error(tag, "this error code is " + result, context);
			// Status 2 clears the shared session state in SdkSettings before the error is passed
			// on.
			SdkSettings.sessionValid = false;
			SdkSettings.sessionUser = null;
			notifyResult(response, result, null);
			break;
		default:
			// 服务器返回错误值
			Logger.error(tag, "this error code is " + result, context);

			notifyResult(response, result, null);
			break;
		}
	}
	private void parseResult(int result) {
		String strRet = response.getString("RequestResult");
		// When RequestResult is missing or blank, the method returns without calling notifyResult.
		if (strRet == null
				|| strRet.trim().equals("".trim())) {
			return;
		}
		
		int requestResult = Integer.valueOf(strRet);
		if (requestResult == 1){
			// A result of 1 removes friendUin from the contact cache; any other value leaves the
			// cache unchanged.
			ContactCache.getInstance().removeFriend(friendUin);
		}
		
		NdRequestAddFriendResult requestAddFriendResult = new NdRequestAddFriendResult();
		requestAddFriendResult.setUin(friendUin);
		requestAddFriendResult.setResultCode(requestResult);;
		notifyResult(response, result, requestAddFriendResult);
	}
	
	/**
	 * 拼包
	 * @return 返回数据包字节数组
	 */
	private byte[] buildRequestBody() {
		byte resultCode = 1;
		return new RequestPacker(resultCode, command, context)
				.buildPacketWithParams(buildParams());
	}
	
	/**
	 * 设置接口参数
	 * @return 参数字典
	 */
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		HashMap<String, String> params = new HashMap<String, String>();

		// A plain HashMap is used here, so friendUin and note are stored exactly as given,
		// including null.
		params.put("FriendUin", friendUin);
		params.put("Note", note);

		return params;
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
}
