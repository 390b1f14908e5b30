package com.nd.commplatform.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class PortraitUploadRequest extends BaseRequest{
	
	//used to identify the request
	private int requestId; 
	//listen for request results
	private RequestCallbacks requestListener;
	/**
	 * Maps request ids to their reply buffers until a reply is handled.
	 */
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	//upload the image data
	private byte[] photoData;
	//parse data returned
	private PacketParser response;
	//Command id of this request
	private final short commandId = 12;

	/**
	 * Caches the uploaded portrait locally
	 * @return the value returned by the icon cache
	 */
	private String uploadPortrait(String checkSum) {
		// The same bytes that were uploaded are decoded and cached, so photoData must still hold
		// the image when the reply arrives.
		Bitmap bitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
		HeadIconCache iconCache = HeadIconCache.getInstance();
		iconCache.setDirName("portrait");
		// The portrait is cached under the user's uin in each size, and the server's checksum is
		// passed to the listener as the result.
		return iconCache.cacheIconSizes(SdkSettings.uin, checkSum, bitmap);
	}
	
	private void setupListeners() {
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
				// Only non-zero error codes report -2; zero is ignored.
				if (error != 0) {
					if (reqid == requestId) {
						notifyResult(response, -2,
								null);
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
		// Read the buffer before cancelRequest removes its map entry.
		ResponseData data = pendingRequests.get(reqid);
		cancelRequest();
		if (data.getData() == null || data.getData().length == 0) {
			notifyResult(response, -3, null);
			return;
		}
		response = new PacketParser(data.getData());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			notifyResult(response, -3, null);
		} else {
			int sequence = response.getSequence();
			switch (sequence) {
			// request data returned successfully
			case 0:
				Logger.info(tag, "success request data!", context);
				applyChecksum(sequence);
				break;
			// Sequence 2 clears the session directly on the calling thread.
			case 2:
				Logger.error(tag, "this error code is " + sequence, context);
				SdkSettings.sessionValid = false;
				SdkSettings.sessionUser = null;
				notifyResult(response, sequence, null);
				break;
			// The data returned by the request failure
			default:
				// failed to request data from the server
				Logger.error(tag, "this error code is " + sequence, context);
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
		requestId = nm.send(ProtocolHelper.resolveCommand(commandId,
				ServiceConstants.userService), buildRequestBody(),
				responseData, null, requestListener, context);
		pendingRequests.put(requestId, responseData);
		return requestId;
	}


	
	/**
	 * Stores the returned checksum and caches the portrait
	 */
	private void applyChecksum(int sequence){
		//Remember the checksum of the new portrait
		String checkSum = SdkSettings.checkSum = response.getString("CheckSum");
		notifyResult(response, sequence, uploadPortrait(checkSum));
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
		// A null or empty image sends no PhotoData key at all; otherwise the bytes travel as
		// Base64 text.
		if (photoData != null && photoData.length > 0) {
			String photoDataStr = new String(Base64Utils.encode(photoData));
			params.putWithEmptyDefault("PhotoData", photoDataStr);
		}
		return params;
	}
	
	
	/**
	 * Sends the image; the listener later receives the value returned by the icon cache for the
	 * saved portrait.
	 */
	public int requestPortraitUpload(byte[] photoData,final Context context, final NdCallbackListener listener) {
		this.photoData = photoData;
		this.context = context;
		this.listener = listener;
		setupListeners();	
		
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
