/*
 * Sends a command-462 request to the platform service carrying a type, content text, a phone
 * number, device details, and the app's package name and version code, and reports only the
 * resulting status. The public entry stores its arguments, registers the callbacks and sends.
 * onResponse validates the reply and notifies the listener with no data object for every status,
 * success included. Status 2 also clears the shared session flags; transport failures give -2, and
 * empty or invalid replies give -3.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAppServProInfo;

import java.util.HashMap;

public class AppServProRequest extends BaseRequest {
	
	private int requestType;
	private String content;
	private String phoneNum;
	
	
	private final short commandId = 462;//客户端与服务端之间的通讯命令号
	
	private RequestCallbacks dispatcher;
	private PacketParser response;
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	/**
	 * Latest request id; callbacks carrying any other id are ignored.
	 */
	private int requestId;

	public AppServProRequest() {
	}
	
	/**
	 * 注册listener用于回调处理返回结果
	 */
	private void registerListeners(){
		dispatcher = new RequestCallbacks();
		dispatcher.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int requestId, int statusCode) {
				if(requestId == AppServProRequest.this.requestId){
					onResponse(requestId);	
				}
			}
		});
		dispatcher.setErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int requestId, int errCode) {
				if(errCode != 0){
					if(requestId == AppServProRequest.this.requestId){
						notifyResult(response, -2, null);
					}
				}
			}			
		});
		dispatcher.setExceptionListener(new RequestCallbacks.ExceptionListener() {
			@Override
			public void onException(int requestId, int expCode, Exception e) {
				if(requestId == AppServProRequest.this.requestId && expCode != 0){
					notifyResult(response, -2, null);
				}
			}
		});
	}
	
	/**
	 * 删除已缓存请求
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
	 * 处理返回数据
	 * @param requestId
	 */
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
		
		// Case 0 parses nothing: every branch ends at the single notifyResult below, which passes
		// null data.
		int statusCode = response.getSequence();
		switch(statusCode){
		case 0:
			Logger.d(tag,"success request data!",context);
			break;
		case 2:
			// 清除多用户系统全局变量中的信息
			Logger.e(tag,"this error code is " + statusCode,context);
			SdkSettings.sessionValid = false;
			SdkSettings.sessionUser = null;
			break;
		default:
			Logger.e(tag,"this error code is " + statusCode,context);
			break;
		}
		notifyResult(response, statusCode, null);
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
		RequestPacker rp = new RequestPacker((byte) 1,commandId,context);
		return rp.buildPacketWithParams(buildParams());
	}
	
	/**
	 * 构造请求包参数
	 */
	@SuppressWarnings("serial")
	private HashMap<String, String> buildParams(){
		Logger.d("TAG","Set request parameters!",context);
		EmptyValueMap buildParams = new EmptyValueMap();
		
		buildParams.putWithEmptyDefault("Type",String.valueOf(requestType));//类型
		buildParams.putWithEmptyDefault("Content",content);//内容
		// Platform is always sent as the fixed string "8".
		buildParams.putWithEmptyDefault("Platform","8");//当前平台
		buildParams.putWithEmptyDefault("PhoneType",DeviceInfo2.getPhoneType());//手机设备型号
		buildParams.putWithEmptyDefault("PlatformVersion",String.valueOf(DeviceInfo2.getPlatformVersion()));//平台版本
		buildParams.putWithEmptyDefault("OsVersion",DeviceInfo2.getOsVersion());//手机系统版本
		// The package name also feeds the version lookup below.
		buildParams.putWithEmptyDefault("AppIdentifier",context.getPackageName());//当前应用包名,用来区别应用
		
		// If the package lookup fails, the version code stays 0 and "0" is sent as AppVersion.
		int versionCode = 0;
		try {
	        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        versionCode = pi.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	    }
		buildParams.putWithEmptyDefault("AppVersion",String.valueOf(versionCode));//当前应用版本号
		buildParams.putWithEmptyDefault("PhoneNum",phoneNum);//用户手机号
		return buildParams;
	}
	
	/**
	 * platform服务器接口调用
	 * @param context
	 * @param listener
	 * @return 请求id
	 */
	public int requestAppServPro(int type,
										String content,
										String phoneNum,
										Context context,
										NdCallbackListener<NdAppServProInfo> listener){
		this.requestType = type;
		this.content = content;
		this.phoneNum = phoneNum;
		this.context = context;
		this.listener = listener;
		// registerListeners must run before sendRequest, which hands the dispatcher to
		// NetworkManager.
		registerListeners();
		Logger.d(tag,"begin request data!",context);
		return sendRequest();
	}

}
