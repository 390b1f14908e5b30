package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NDCanPayPassword;
import com.nd.commplatform.entry.NdAddFriendPermission;
import com.nd.commplatform.entry.NdPermission;

import java.util.HashMap;

/*
 * 请求权限信息
 * 	Request:
 * 		字段				描述
 * 		Uin             	用户Uin
 *      CanAdd          	添加好友合法性
 *      CanPayPassword  	支付密码设置状态
 *      CanPassword     	是否拥有平台密码
 * 	Response:
 * 		字段				描述
 *      CanAdd              添加好友合法性 (0, 1, 2)
 *      CanPayPassword      支付密码设置状态 (0, 1)
 *      CanPassword         是否拥有平台密码 (0, 1)
 */
public class PermissionRequest extends BaseRequest<NdPermission>{

	
	/** Used to identify the request */
	private int requestId;
	/** Listen for request results */
	private RequestCallbacks requestListener;
	/**
	 * Maps each request id to the buffer the network layer fills, so the success callback can find
	 * the reply; entries are removed once a reply arrives.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	/**
	 * Permission request parameters
	 */
	private String uin;
	/**
	 * Each optional field is sent only when non-null; a null leaves its key out of the request.
	 */
	private String canAdd;
	private String canPayPassword;
	private String canPassword;
	/** Parse the data returned */
	private PacketParser response;
	/** Command id of this request */
	private final short commandId = 10;
	
	/**
	 * Every callback checks the request id, so replies meant for another request sharing the
	 * network layer are ignored.
	 */
	private void setupListeners(){
		requestListener = new RequestCallbacks();
		requestListener.addSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int reqid, int error) {
				if (reqid == requestId) {
					handleResponse(reqid);
				}
			}
		});
		requestListener.addErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int reqid, int error) {
				// An error code of zero is ignored here, so only real failures report -2 to the
				// listener.
				if (error != 0) {
					if (reqid == requestId) {
						notifyResult(response, -2, null);
					}
				}
			}
		});
		
		requestListener.addExceptionListener(new RequestCallbacks.ExceptionListener() { 
			@Override
			public void onException(int reqid, int error, Exception e) {
				if (reqid == requestId && error != 0) {
					notifyResult(response, -2, null);
				}
			}
		});
	}

	private void cancelRequest() {
		try {
			NetworkManager nm = NetworkManager.getInstance();
			nm.removeCallbacks(requestId, requestListener);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handle the response data obtained
	 * @param reqid
	 */
	private void handleResponse(int reqid) {
		// The buffer is read before cancelRequest removes it from the map; reversing these two
		// steps would make data null.
		ResponseData data = pendingRequests.get(reqid);
		cancelRequest();
		// An empty or missing body reports -3, the same code used for an unparsable packet.
		if(data.getData()==null || data.getData().length==0){
			notifyResult(response, -3, null);
			return;
		}
		response = new PacketParser(data.getData());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!",context);
			notifyResult(response, -3, null);
		}else{
			int sequence = response.getSequence();
			switch (sequence){
				// The data returned by the request success
				case 0:
					Logger.info(tag, "success request data!",context);
					applyPermission(sequence);
					break;
				
				// Sequence 2 drops the stored session, so the caller must log in again before
				// further requests.
				case 2:
					Logger.error(tag, "this error code is " + sequence,context);
					SdkSettings.sessionValid = false;
					SdkSettings.sessionUser = null;
					notifyResult(response, sequence, null);
					break;
				// The data returned by the request failure
				default:
					//failed to request data from the server
					Logger.error(tag, "this error code is " + sequence,context);
					notifyResult(response, sequence, null);
					break;
			}
		}
	}
	
	private int sendRequest() {
		/**
		 * Create a data response request object
		 * Pass responseData as a parameter to the lower network layer
		 */
		ResponseData responseData = new ResponseData();
		NetworkManager nm = NetworkManager.getInstance();
		
		ProtocolHelper.init();
		// The id returned by send is kept in requestId; the listeners compare against it, so it
		// must be assigned before any callback is handled.
		requestId = nm.send(ProtocolHelper.resolveCommand(commandId, ServiceConstants.userService), buildRequestBody(), responseData, null, requestListener, context);
		pendingRequests.put(requestId, responseData);
		return requestId;
	}

	
	/**
	 * @param sequence
	 * Builds the permission info from the response
	 */
	private void applyPermission(int sequence) {
		NdPermission result = new NdPermission();
		
		// Only the values "0", "1" and "2" are applied; any other value leaves the friend
		// permission at its default but still attaches it.
		String canAdd = response.getString("CanAdd");
		if (canAdd != null) {
			NdAddFriendPermission permission = new NdAddFriendPermission();
			permission.setUin(uin);
			/** Whether other users may add this user as a friend */
			if (canAdd.equals("0")) {
				permission.setCanAddFriend(0);
			}else if (canAdd.equals("1")) {
				permission.setCanAddFriend(1);
			}else if (canAdd.equals("2")) {
				permission.setCanAddFriend(2);
			}
			result.setAddFriendPermission(permission);
		}
		
/**是否设置过支付密码**/
		String canPayPassword = response.getString("CanPayPassword");
		// A value other than "0" or "1" leaves the pay password state unset rather than failing.
		if (canPayPassword != null) {
			if(canPayPassword.equals("0")){
				result.setCanPayPassword(new NDCanPayPassword(0));
			}else if(canPayPassword.equals("1")){
				result.setCanPayPassword(new NDCanPayPassword(1));
			}
		}

/**是否设置过平台密码**/
		String canPassword = response.getString("CanPassword");
		// Besides filling the result, this updates the account manager's global password flag, so
		// the side effect happens before the listener is notified.
		if (canPassword != null) {
			if (canPassword.equals("0")) {
				result.setCanPassword(0);
				AccountManager.getInstance().setPasswordEnabled(false);
			}else if (canPassword.equals("1")){
				result.setCanPassword(1);
				AccountManager.getInstance().setPasswordEnabled(true);
			}
		}
		notifyResult(response, sequence, result);
	}
	
	/**
	 * Build network layer data.
	 * @return byte[], request data sent
	 */
	private byte[] buildRequestBody() {
		RequestPacker builder = new RequestPacker((byte) 0, commandId, context);
		// Serializes the request parameters into the packet body
		byte[] retval = builder.buildPacketWithParams(buildParams());
		return retval;
	}

	private HashMap<String,String> buildParams(){
		Logger.info("TAG", "Set request parameters!",context);
		EmptyValueMap<String,String> params = new EmptyValueMap<String,String>();
		if (uin != null) {
			params.putWithEmptyDefault("Uin",uin);
		}
		if (canAdd != null) {
			params.putWithEmptyDefault("CanAdd",canAdd);
		}
		if (canPayPassword != null) {
			params.putWithEmptyDefault("CanPayPassword",canPayPassword);
		}
		if (canPassword != null) {
			params.putWithEmptyDefault("CanPassword",canPassword);
		}
		return params;
	}
	
	
	
	/**
	 * Stores the parameters, installs fresh listeners and sends; the returned id is the one the
	 * callbacks match on.
	 */
	public int requestPermission(String uin, String canAdd,
			String canPayPassword, String canPassword, final Context context,
			final NdCallbackListener<NdPermission> listener){
		this.uin = uin;
		this.canAdd = canAdd;
		this.canPayPassword = canPayPassword;
		this.canPassword = canPassword;
		this.context = context;
		this.listener = listener;
		setupListeners();
		
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
