/*
 * Logs in by sending the device's subscriber id together with the given phone value, Triple DES
 * encrypted under the stored public key and Base64 encoded. requestLogin sets context, listener
 * and the phone value, installs callbacks and sends. Success callbacks for the current id go to
 * handleResponse, which clears the pending entry and maps the sequence code. When the server
 * answers 1002, the reply's PubKey is saved and the request is sent once more; keyFlag limits this
 * to one retry per instance. Because every send overwrites requestId, callbacks match only the
 * latest send.
 */
package com.nd.commplatform.request;

import belvivik.TripleDesCipher;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request.RequestCallbacks.ErrorListener;
import com.nd.commplatform.request.RequestCallbacks.ExceptionListener;
import com.nd.commplatform.request.RequestCallbacks.SuccessListener;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LoginRequest3 extends BaseRequest {
	
    private PacketParser response;
    private int requestId;
    private RequestCallbacks requestHelper;

    private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
    /**
     * Stays true until the first 1002 reply; after that, a further 1002 is reported to the
     * listener instead of being resent.
     */
    private boolean keyFlag = true;
    /**
     * Plain input to getEncryptedPhoneNum, which encrypts it afresh on each send, including the
     * retry.
     */
    private String encryptedPhoneNum;
    
    private void registerListeners(){
    	requestHelper = new RequestCallbacks();
		requestHelper.setSuccessListener(new SuccessListener() {
			
			@Override
			public void onSuccess(int method, int finishedSize) {
				if(method == requestId) {
					handleResponse(method);					
				}
			}
		});
		
		requestHelper.setErrorListener(new ErrorListener() {	
			@Override
			public void onError(int method, int errorCode) {
				if(errorCode != 0 && method == requestId) {	
					onResult(response, -2, null);					
				}
			}
		});
		
		requestHelper.setExceptionListener(new ExceptionListener() {
			@Override
			public void onException(int method, int errorCode, Exception e) {
				if( method == requestId && errorCode != 0 ) {
					onResult( response, -2 , null);
				}				
			}
		});
	}
    
    /**
     * Saves the PubKey from the 1002 reply and resends; the resend rebuilds the parameters and so
     * calls getEncryptedPhoneNum again.
     */
    private void handlePublicKeyInvalid() {
    	Logger.error("Login", "Public key is invalid!", context);	
		String pubKey = response.getString("PubKey");
		DeviceInfo2.savePublicKey(context, pubKey);
		sendRequest();
	}
    
    private void handleResponse(int method) {
		ResponseData data = pendingRequests.get(method);
		cancelRequest();		
		
		if(data.getData() == null || data.getData().length == 0){
			onResult(response, -3, null);
		} else {
			response = new PacketParser(data.getData());
			if(!response.isValid()){
				Logger.error(tag, "Invalid data!", context);
				onResult(response, -3, null);
				return;
			}
			int code = response.getSequence();
			switch (code) {
			case 0:
				Logger.info(tag, "success request data!", context);
				onResult( response, code, null);
				break;
			case 2://session过期
				Logger.error(tag, "this error code is " + code, context);
				// Sequence 2 here clears only sessionId and leaves sessionValid as it was, unlike
				// the other requests.
				SdkSettings.sessionId = null;		
				onResult( response, code, null);
				break;
			case 1002://Public key is invalid
				// keyFlag is cleared after the resend is issued, so a second 1002 on the retried
				// request takes the else branch and is reported.
				if(keyFlag){
					handlePublicKeyInvalid();
					keyFlag = false;
				} else {
					onResult( response, code, null);
				}
				break;
			// 17001 and 17002 are reported directly, without the error log of the default branch.
			case 17001:
				onResult( response, code, null);
				break;
			case 17002:
				onResult( response, code, null);
				break;
			default:
				Logger.error(tag, "this error code is " + code, context);
				onResult(response, code, null);
				break;
			}
		}
	}
    
    private void cancelRequest() {
		try {
			NetworkManager.getInstance().cancel(requestId, requestHelper);
			pendingRequests.remove(requestId);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    private int sendRequest() {
    	ResponseData reponseData = new ResponseData();
        NetworkManager manager = NetworkManager.getInstance();
        ProtocolHelper.init();
        requestId = manager.send(ProtocolHelper.buildUrl( 0x0011, ServiceConstants.accountServerUrl),
        		buildRequestBody(), reponseData, null, requestHelper, context);
        
        pendingRequests.put(requestId, reponseData);
        
        return requestId;
    }
    
    private byte[] buildRequestBody(){
		RequestPacker packer = new RequestPacker((byte) 0,
				(short) 0x0011, context);
		return packer.buildPacketWithParams(buildParams());
	}
    
    private HashMap<String, String> buildParams() {
    	Logger.info("TAG", "Set request parameters!", context);
		EmptyValueMap params = new EmptyValueMap();
		params.putWithEmptyDefault("IMSI", DeviceInfo2.getSubscriberId(context));
		params.putWithEmptyDefault("PhoneNum", getEncryptedPhoneNum());
		
		return params;
    }
    
    private String getEncryptedPhoneNum() {    	
    	// The Triple DES key bytes are the Base64-decoded shared publicKey string. Any exception
    	// during encryption is only printed and leaves enValue null, which becomes the PhoneNum
    	// value.
    	byte[] pubKeyBytes = Base64Util.decode(SdkSettings.publicKey);
    	TripleDesCipher cipher = new TripleDesCipher(pubKeyBytes);
    	String enValue = null;
		try {			
			enValue = Base64Util.encode(cipher.encryptString(encryptedPhoneNum));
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
    	
    	return enValue;
	}
    
    /**
     * Unlike the other request methods, this one does not return the send id.
     */
    public void requestLogin(String encryptedPhoneNum, Context context, NdCallbackListener listener) {
    	this.context = context;
    	this.listener = listener;
    	this.encryptedPhoneNum = encryptedPhoneNum;
    	
    	registerListeners();
    	Logger.info(tag, "begin request data!", context);
		sendRequest();
    }
   
}
