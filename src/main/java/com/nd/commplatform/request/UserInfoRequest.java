/*
 * Sends one user-info request (command 11 on the user service) and turns the reply into an
 * NdUserInfo for the caller's listener. requestUserInfo stores the parameters, context and
 * listener and registers fresh callbacks; sendRequest then packs the parameters, sends them
 * through NetworkManager and files the ResponseData under the returned request id. On success,
 * handleResponse fetches that buffer, unregisters the callbacks, parses the packet and branches on
 * its result code. Error and exception callbacks report -2, and empty or invalid data reports -3.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdUserInfo;

import java.util.HashMap;

/**
 * Get user information
 */
public class UserInfoRequest extends BaseRequest{

	/** Used to identify the request */
	private int requestId;
	/**
	 * Replaced on every requestUserInfo call; cancelRequest must pass removeCallbacks the same
	 * instance that was handed to send.
	 */
	private RequestCallbacks requestListener;
	/**
	 * Maps each request id to the buffer the network layer fills; handleResponse reads the entry
	 * and cancelRequest then removes it.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	/**
	 *  Get user information parameters
	 */
	private String uin;
	/**
	 * Each flag defaults to "1" when requestUserInfo receives null; a non-null value stays on this
	 * instance and is reused by later calls that pass null.
	 */
	private String getBaseInfo="1";
	private String getPoint="1";
	private String getEmotion="1";
	
	/** Parse the data returned */
	private PacketParser response;
	/** Command id of this request */
	private final short commandId = 11;
	
	private void setupListeners(){
		requestListener = new RequestCallbacks();
		requestListener.addSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int reqid, int error) {
				// Only the most recent requestId is handled, so callbacks for any other id are
				// ignored.
				if (reqid == requestId) {
					handleResponse(reqid);
				}
			}
		});
		requestListener.addErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int reqid, int error) {
				if (error != 0) {
					if(reqid == requestId){
						// response is whatever was last parsed on this instance, null before the
						// first valid reply.
						notifyResult(response, -2,null);
					}
				}
			}
		});
		requestListener.addExceptionListener(new RequestCallbacks.ExceptionListener() { 
			@Override
			public void onException(int reqid, int error, Exception e) {
				if(reqid == requestId && error != 0){
					notifyResult(response, -2,null);
				}
			}
		});
	}
	
		/**
		 * Clears the login session on the main thread
		 */
		private void resetLoginState(){
			Handler handler = new Handler(context.getMainLooper());
			// The session reset runs on the main thread, ahead of messages already queued there,
			// instead of inline on the calling thread.
			handler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					SdkSettings.sessionValid = false;
					SdkSettings.sessionUser = null;
				}
			});
		}
		
	/**
	 * Handle the response data obtained
	 * @param reqid
	 */
	private void handleResponse(int reqid) {
		// The lookup must come before cancelRequest, which removes this entry from the map.
		ResponseData data = pendingRequests.get(reqid);
		cancelRequest();
		if(data.getData()==null || data.getData().length==0){
			// A missing or empty payload reports -3 without parsing, and response keeps its
			// previous value.
			notifyResult(response, -3, null);
			return;
		}
		response = new PacketParser(data.getData());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!",context);
			notifyResult(response, -3, null);
		}else{
			int sequence = response.getSequence();
			// The code is passed through to the listener; for example, a reply with code 5 yields
			// code 5 and a null result.
			switch (sequence){
				// The data returned by the request success
				case 0:
					Logger.info(tag, "success request data!",context);
					applyUserInfo(sequence);
					break;
				// Session expired: clear the login state
				case 2:
					Log.d("UserinfoAct", "true");
					Logger.error(tag, "this error code is " + sequence,context);
					resetLoginState();
					notifyResult(response, sequence, null);
					break;
				default:
					//failed to request data from the server
					Logger.error(tag, "this error code is " + sequence,context);
					notifyResult(response, sequence, null);
					break;
			}
		}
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
	 * @param sequence
	 * Builds the user info from the response
	 */
	private void applyUserInfo(int sequence) {
		NdUserInfo result = new NdUserInfo();
		// Each field is copied as the string getString returns, with no defaulting or validation.
		String uin = response.getString("Uin");
		result.setUin(uin);
		String nickName = response.getString("NickName");
		result.setNickName(nickName);
		String bornYear = response.getString("BornYear");
		result.setBornYear(bornYear);
		String bornMonth = response.getString("BornMonth");
		result.setBornMonth(bornMonth);
		String bornDay   = response.getString("BornDay");
		String sex=response.getString("Sex");
		// "1" maps to Male, "2" to Female, and any other value, including null, stays NdSex.NULL.
		NdSex tmp = NdSex.NULL;
		if(sex != null){
			if(sex.equals("1")){
				tmp=NdSex.Male;
			}else if (sex.equals("2")) {
				tmp=NdSex.Female;
			}
		}
		result.setBornDay(bornDay);
		result.setSex(tmp);
		String cture  =response.getString("Province");
		result.setProvince(cture);
		String city=response.getString("City");
		result.setCity(city);
		String trueName=response.getString("TrueName");
		result.setTrueName(trueName);
		String point=response.getString("Point");
		result.setPoint(point);
		String emotion=response.getString("Emotion");
		result.setEmotion(emotion);
		String checkSum = response.getString("CheckSum");
		result.setCheckSum(checkSum);
		notifyResult(response, sequence, result);
	}
	
	private int sendRequest() {
		/**
		 * Create a data response request object
		 * Pass responseData as a parameter to the lower network layer
		 */
		ResponseData responseData = new ResponseData();
		NetworkManager nm = NetworkManager.getInstance();
		
		ProtocolHelper.init();
		// The assigned id is what every callback compares against, and it is also the key under
		// which the buffer is stored.
		requestId = nm.send(ProtocolHelper.resolveCommand(commandId, ServiceConstants.userService), buildRequestBody(), responseData, null, requestListener, context);
		pendingRequests.put(requestId, responseData);
		return requestId;
	}
	
	
	/**
	 * Build network layer data.
	 * @return byte[], the data sent
	 */
	private byte[] buildRequestBody() {
		RequestPacker builder=new RequestPacker((byte) 0,commandId,context);
		// Serializes the request parameters into the packet body
		byte[] retval=builder.buildPacketWithParams(buildParams());
		return retval;
	}
	
	
	private HashMap<String,String> buildParams(){
		Logger.info("TAG", "Set request parameters!",context);
		EmptyValueMap<String, String> params=new EmptyValueMap<String, String>();
		// All four keys are always sent; uin is whatever the caller passed, possibly null.
		params.putWithEmptyDefault("Uin", uin);
		params.putWithEmptyDefault("GetBaseInfo", getBaseInfo);
		params.putWithEmptyDefault("GetPoint", getPoint);
		params.putWithEmptyDefault("GetEmotion",getEmotion);
		return params;
	}
	
	
	
	
	
	public int requestUserInfo(String uin, String getBaseInfo,
			String getPoint, String getEmotion, final Context context,
			final NdCallbackListener<NdUserInfo> listener) {
		this.uin = uin;
		if(getBaseInfo!=null)
			this.getBaseInfo = getBaseInfo;
		if(getPoint!=null)
			this.getPoint = getPoint;
		if(getEmotion!=null)
			this.getEmotion = getEmotion;
		
		this.context = context;
		this.listener = listener;
		setupListeners();

		Logger.info(tag, "begin request data!", context);
		// Returns the id the network layer assigned to this send.
		return sendRequest();
	}
	
	
	
}
