/*
 * Runs the handshake that obtains account and session values from the server and stores them in
 * SdkSettings. start first resolves a device id; without one it reports 7 and sends nothing.
 * Otherwise it registers id-filtered listeners and posts a packet carrying the stored session
 * value, encrypted key and token, device, screen and app data. onResponse handles status 0 and
 * 1005 alike by copying four reply fields into SdkSettings and reporting 0. Status 1002 stores a
 * value from the reply and resends once, and every other status is passed on as received.
 */
package com.nd.commplatform.request;

import belvivik.TripleDesCipher;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class HandshakeRequest extends BaseRequest {
	
	private int requestId;
	private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
	private RequestCallbacks listener;
	private PacketParser response;
	/**
	 * Allows one automatic resend on status 1002; after the first retry it is false, so a second
	 * 1002 goes to the callback.
	 */
	private boolean isSessionIdErrorRetry = true;
	private String deviceId = null;

	private DeviceInfo deviceInfo;
	
	/**
	 * Encrypts the text with the RSA public key and returns it Base64-encoded.
	 * @return null when the text is empty or encryption fails
	 */
	private String encryptString(String keyPublic) {
		// res stays null for null or blank input, and when any exception is thrown while
		// encrypting; exceptions are only printed.
		String res = null;
		TripleDesCipher cipher = new TripleDesCipher(DeviceInfo2.getRsaPublicKey());
		// trim() on the input makes whitespace-only strings count as empty too.
		if (keyPublic != null && !keyPublic.trim().equals("".trim())) {
			String data = keyPublic;
			try {
				res = Base64Util.encode(cipher.encryptString(data));
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}
	
	/**
	 * Encrypts the bytes with the AES key and returns them Base64-encoded.
	 * @return null when the data is null
	 */
	private String encryptToString(byte[] data) {
		String encrPublicKey = null;
		if (data != null) {
			// The key comes from the context, so context must be set before this is called.
			byte[] encrypt = AesUtil.encrypt(DeviceInfo2.getAesKey(context), data);
			encrPublicKey = Base64Util.encode(encrypt);
		}
		return encrPublicKey;
	}
	
	private void registerListeners() {
		listener = new RequestCallbacks();
		listener.setSuccessListener(new RequestCallbacks.SuccessListener() {
			@Override
			public void onSuccess(int reqType, int sequence) {
				if (reqType == requestId) {
					HandshakeRequest.this.onResponse(reqType);
				}
			}
		});
		listener.setErrorListener(new RequestCallbacks.ErrorListener() {
			@Override
			public void onError(int reqType, int errorCode) {
				if (errorCode != 0 && reqType == requestId) {
					notifyResult(response, -2, null);
				}
			}
		});
		listener.setExceptionListener(new RequestCallbacks.ExceptionListener() {
			@Override
			public void onException(int reqType, int errorCode, Exception ex) {
				if (reqType == requestId && errorCode != 0) {
					notifyResult(response, -2, null);
				}
			}
		});
	}
	
	private void saveSessionId() {
		// Reads a field from the failed reply and stores it before a fresh request is sent.
		String _sessionId = response.getString(DeviceInfo2.decodeKey("AF8A9DB49A86"));
		DeviceInfo2.storeString(context, _sessionId);
		// sendRequest overwrites requestId with the new post's id and reuses the same listener, so
		// the id filter now matches only the retry.
		HandshakeRequest.this.sendRequest();
	}
	
	private void onResponse(int reqType) {
		ResponseData responseData = pendingRequests.get(reqType);
		cancelRequest();
		do {
			// response still holds the previous reply here, or null on the first attempt, and that
			// is what the callback receives with -3.
			if (responseData.getData() == null || responseData.getData().length == 0) {
				notifyResult(response, -3, null);
				break;
			}
			
			response = new PacketParser(responseData.getData());
			if (!response.isValid()) {
				Logger.error(tag, "Invalid data!", context);
				notifyResult(response, -3, null);
				break;
			}
			
			int sequence = response.getSequence();
			// Logs every parsed status to the Android debug log before the switch.
			Log.d("accountlist code is",String.valueOf(sequence));
			switch(sequence)
			{
				case 0:
					// saveAccountInfo performs the notification itself, so this case needs no
					// notifyResult.
					saveAccountInfo();
					break;
					
				case 2:
					SdkSettings.loggedIn = false;
					SdkSettings.accountId = null;
					notifyResult(response, sequence, null);
					break;

	            case 1002:
					// retry once with the session id from the response
					if(isSessionIdErrorRetry){
						saveSessionId();
						// The flag is cleared after the resend is issued; the retry's reply
						// arrives through the same onResponse and hits the else branch on another
						// 1002.
						isSessionIdErrorRetry = false;
					}else{
						notifyResult(response, sequence, null);
					}
					break;
		  			
	            case 1005:
            		// Treated like 0: account values are stored and the callback receives 0, not
            		// 1005.
            		saveAccountInfo();
					break;
					
		  		default:
		  			Logger.error(tag, "this error code is " + sequence, context);
		  			notifyResult(response, sequence, null);
			}
		} while(false);
	}
	
	private void saveAccountInfo() {
		SdkSettings.accountId = response.getString(DeviceInfo2.decodeKey("AC9A8C8C969091B69B"));
		SdkSettings.sessionId = response.getString(DeviceInfo2.decodeKey("AC9A8D899A8DAB96929A"));
		SdkSettings.sessionKey = response.getString(DeviceInfo2.decodeKey("AC9A8D89969C9AAF9790919A"));
		SdkSettings.callbackUrl = response.getString(DeviceInfo2.decodeKey("BE8F8FB19E929A"));
		
		// Always reports 0, whether the packet status was 0 or 1005.
		notifyResult(response, 0, null);
	}
	
	private void cancelRequest() {
		try {
			NetworkManager.getInstance().cancel(requestId, listener);
			pendingRequests.remove(requestId);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	private int sendRequest() {
		ResponseData responseData = new ResponseData();
		NetworkManager networkManager = NetworkManager.getInstance();
		
		ProtocolHelper.init();
		String url = ProtocolHelper.buildUrl(1, ProtocolConfig.encodedValue);
		byte[] requestBody = buildRequestBody();
		requestId = networkManager.post(url, requestBody, responseData, null, 
				listener, context);
		
		pendingRequests.put(requestId, responseData);
		return requestId;
	}
	
	private byte[] buildRequestBody() {
		RequestPacker requestPacker = new RequestPacker((byte)0x00, 
				(short) 1, context);
		HashMap<String, String> params = buildParams();
		
		return requestPacker.buildPacketWithParams(params);
	}
	
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		EmptyValueMap<String, String> params = new EmptyValueMap<String, String>();
		
		params.putWithEmptyDefault(DeviceInfo2.decodeKey("AF8A9DB49A86"), DeviceInfo2.getSessionId(context));
		// The RSA key is encrypted with itself through encryptString, and the Base64 result is
		// sent.
		params.putWithEmptyDefault(DeviceInfo2.decodeKey("AC969891"), encryptString(DeviceInfo2.getRsaPublicKey()));
					
		String imeiString = DeviceInfo2.getImei(context);
		params.putWithEmptyDefault(DeviceInfo2.decodeKey("B6B2ACB6"), imeiString);
		
		// deviceId was resolved in start and is never null here, because start returns before
		// sending when it is.
		params.putWithEmptyDefault(DeviceInfo2.decodeKey("B6B2BAB6"), deviceId);
		// Both this value and the one at the end are fixed strings sent on every handshake.
		params.putWithEmptyDefault(DeviceInfo2.decodeKey("AF939E8B99908D92"), "8");
		params.putWithEmptyDefault(DeviceInfo2.decodeKey("AC9C8D9A9A91A8969B8B97"), String.valueOf(DeviceInfo2.getWidth(context)));
		params.putWithEmptyDefault(DeviceInfo2.decodeKey("AC9C8D9A9A91B79A9698978B"), String.valueOf(DeviceInfo2.getHeight(context)));
		
		params.putWithEmptyDefault(DeviceInfo2.decodeKey("AFE461BE3643F14A4E"), DeviceInfo2.getAppKey());
		
		// A null or blank session token yields a null value from encryptString.
		params.putWithEmptyDefault(DeviceInfo2.decodeKey("AC969891BE8F8FB49A86"), encryptString(SdkSettings.sessionToken));
		params.putWithEmptyDefault(DeviceInfo2.decodeKey("AF939E8B99908D92A99A8D8C969091"), "3.2.1.2");

		return params;
	}
	
	public void start(Context context, NdCallbackListener callback) {
		this.context = context;
		super.listener = callback;
		deviceInfo = new DeviceInfo();
		deviceId = deviceInfo.getDeviceId(context);
		// Without a device id the request is never sent, and the callback receives 7.
		if(deviceId == null){
			notifyResult(response, 7, null);
			
			return;
		}
		
		registerListeners();
		Logger.info(tag, "begin request data!", context);
		sendRequest();
	}
}
