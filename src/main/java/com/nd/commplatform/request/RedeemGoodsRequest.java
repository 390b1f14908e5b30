/*
 * Redeems a gift code with the platform service (command 801) and returns an NdRedeemGoodsInfo
 * with the goods id and count. requestRedeemGoods stores the code, the Is91 flag and the user id,
 * registers the callbacks and sends. onResponse validates the reply and, on status 0, builds the
 * result from the stored code and user id plus GoodsId and GoodsCount from the response. Status 2
 * clears the shared session flags; other codes, transport errors (-2) and empty or invalid replies
 * (-3) reach the listener with no data.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdRedeemGoodsInfo;

import java.util.HashMap;

public class RedeemGoodsRequest extends BaseRequest {

	private String redeemCode;
	private boolean is91;
	private String userId;
	
	private final short commandId = 801;//客户端与服务端之间的通讯命令号
	
	private RequestCallbacks dispatcher;
	private PacketParser response;
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	/**
	 * Latest request id; callbacks carrying any other id are ignored.
	 */
	private int requestId;
	

	public RedeemGoodsRequest() {
	}
	
	/**
	 * 处理兑换礼券的结果
	 */
	private void registerListeners(){
		dispatcher = new RequestCallbacks();
		dispatcher.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int requestId, int statusCode) {
				if(requestId == RedeemGoodsRequest.this.requestId){
					onResponse(requestId);	
				}
			}
		});
		dispatcher.setErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int requestId, int errCode) {
				if(errCode != 0){
					if(requestId == RedeemGoodsRequest.this.requestId){
						notifyResult(response,  -2, null);
					}
				}
			}			
		});
		dispatcher.setExceptionListener(new RequestCallbacks.ExceptionListener() {
			@Override
			public void onException(int requestId, int expCode, Exception e) {
				if(requestId == RedeemGoodsRequest.this.requestId && expCode != 0){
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
		
		// 0 builds the goods info, 2 also clears the shared session flags, and other codes reach
		// the listener without data.
		int statusCode = response.getSequence();
		switch(statusCode){
		case 0:
			Logger.d(tag,"success request data!",context);
			parseRedeemGoodsInfo(statusCode);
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
	 * 解析服务器返回的礼卷信息，主要是商品Id，商品数量
	 * @param statusCode
	 */
	private void parseRedeemGoodsInfo(int statusCode){
		NdRedeemGoodsInfo redeemGoodsInfo = new NdRedeemGoodsInfo();
		// The code and the user id come from the request fields, not from the reply.
		redeemGoodsInfo.setCode(redeemCode);

		redeemGoodsInfo.setUserId(userId);
		redeemGoodsInfo.setGoodsId(response.getString("GoodsId"));
		String goodsCount = response.getString("GoodsCount");
		// GoodsCount is parsed only when it is not blank, e.g. "3" sets 3 while a missing or
		// all-space value leaves the count unset; non-numeric text makes parseInt throw.
		if(goodsCount != null && !goodsCount.trim().equals("".trim())){
			redeemGoodsInfo.setGoodsCount(Integer.parseInt(goodsCount));
		}
		notifyResult(response, statusCode, redeemGoodsInfo);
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
		buildParams.putWithEmptyDefault("Code", redeemCode);//兑换码
		// The boolean is sent as "1" for true and "0" for false.
		buildParams.putWithEmptyDefault("Is91", is91 ? "1" : "0");//是否来自91助手，是传1，否传0
		buildParams.putWithEmptyDefault("UserId", userId);//用户UserId
		return buildParams;
	}
	
	/**
	 * 礼券兑换服务器接口调用
	 * @param redeemCode 兑换码
	 * @param is91 是否是91助手发出
	 * @param userId 用户id
	 * @param context
	 * @param listener 回调监听
	 * @return 请求id
	 */
	public int requestRedeemGoods(String redeemCode, 
										boolean is91, 
										 String userId,
										 Context context,
										 NdCallbackListener<NdRedeemGoodsInfo> listener){
		this.redeemCode = redeemCode;
		this.is91 = is91;
		this.userId = userId;
		this.context = context;
		this.listener = listener;

		// registerListeners must run before sendRequest, which hands the dispatcher to
		// NetworkManager.
		registerListeners();
		Logger.d(tag,"begin request data!",context);
		return sendRequest();
	}
}
