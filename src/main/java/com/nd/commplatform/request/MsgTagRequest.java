/*
 * Submits a command tag to the platform service (command 451) and returns an NdMsgTagResp holding
 * the server's ErrorCode and ErrorText. requestMsgTag stores the tag, registers the callbacks and
 * sends; onResponse validates the reply and, on status 0, calls parseTagResponse. When the server
 * returns ErrorCode "0" for a tag of the form 101|1|…, the tag's fourth field is also stored
 * through ContactCache.addFriend. Failures are reported as -2 for transport errors or -3 for an
 * empty or invalid reply; status 2 also clears the session flags.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdMsgTagResp;

import java.util.HashMap;

public class MsgTagRequest extends BaseRequest {

	private String commandTag;
	private final short commandId = 451;//客户端与服务端之间的通讯命令号
	
	private RequestCallbacks dispatcher;
	private PacketParser response;
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	/**
	 * Latest request id; callbacks carrying any other id are ignored.
	 */
	private int requestId;
	
	
	public MsgTagRequest() {
	}
	
	/**
	 * 注册监听，用于获取返回的结果
	 */
	private void registerListeners(){
		dispatcher = new RequestCallbacks();
		dispatcher.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int requestId, int statusCode) {
				if(requestId == MsgTagRequest.this.requestId){
					onResponse(requestId);	
				}
			}
		});
		dispatcher.setErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int requestId, int errCode) {
				if(errCode != 0){
					if(requestId == MsgTagRequest.this.requestId){
						notifyResult(response, -2, null);
					}
				}
			}			
		});
		dispatcher.setExceptionListener(new RequestCallbacks.ExceptionListener() {
			@Override
			public void onException(int requestId, int expCode, Exception e) {
				if(requestId == MsgTagRequest.this.requestId && expCode != 0){
					notifyResult(response, -2, null);
				}
			}
		});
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
	
	private void onResponse(int requestId){
		// Read before cancelRequest, which removes this entry from pendingRequests.
		ResponseData rd = pendingRequests.get(requestId);
		cancelRequest();
		if (rd.getData() == null || rd.getData().length == 0) {
			notifyResult(response, -3, null);
			return;
		}
		final byte[] data = rd.getData();

		response = new PacketParser(data);
		if (!response.isValid()) {
			Logger.e(tag,"Invalid data!",context);
			notifyResult(response, -3, null);
			return;
		}
		
		// 0 parses the tag response, 2 also clears the shared session flags, and other codes reach
		// the listener without data.
		int statusCode = response.getSequence();
		
		switch(statusCode){
		case 0:
			Logger.d(tag,"success request data!",context);
			parseTagResponse(statusCode);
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
	 * 解析标签信息
	 * @param statusCode
	 */
	private void parseTagResponse(int statusCode){
		String errorCode = response.getString("ErrorCode");
		String errorText = response.getString("ErrorText");
		
		NdMsgTagResp ndMsgTagResp = new NdMsgTagResp();
		ndMsgTagResp.setErrorCode(errorCode);
		ndMsgTagResp.setErrorText(errorText);
		
		// Only an ErrorCode of exactly "0" triggers the contact step.
		if(errorCode != null && errorCode.equals("0")){
			//拆分请求的commandtag
			String[] data = this.commandTag.split("\\" + '|');
			// The tag needs at least four fields, with the first exactly "101" and the second "1"
			// after trimming; in the example above, "abc" becomes juid.
			if(data != null && data.length >= 4 && data[0].equals("101") && data[1].trim().equals("1")){
				String juid = data[3];
				//保存联系人信息
				ContactCache.getInstance().addFriend(context, juid);
			}
		}
		
		// On status 0 the listener receives the tag response whether or not ErrorCode was "0".
		notifyResult(response, statusCode, ndMsgTagResp);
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
		
		buildParams.putWithEmptyDefault("CommandTag",commandTag);//命令标签
		
		return buildParams;
	}
	
	/**
	 * platform服务器接口调用，提交command tag
	 * @param commandTag 命令标签
	 * @param listener 回调监听
	 * @return 请求id
	 */
	public int requestMsgTag(String commandTag, 
			Context context, 
			NdCallbackListener<NdMsgTagResp> listener){
		// These fields are overwritten on each call, so one instance tracks only its latest
		// request.
		this.commandTag = commandTag;
		this.context = context;
		this.listener = listener;
		
		registerListeners();
		Logger.d(tag,"begin request data!",context);
		return sendRequest();
	}
}
