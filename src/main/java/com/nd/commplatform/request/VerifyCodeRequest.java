/*
 * Sends a phone number together with a verification code to the server and reports the outcome to
 * a Boolean listener held by BaseRequest. It follows the same flow as PhoneVerifyRequest: start
 * stores the inputs and builds a new dispatcher, and sendRequest posts the packed PhoneNo and
 * VerifyCode parameters and keeps the ResponseData holder by id. The success listener then hands
 * that holder to handleResponse. Only the command value (60) and the parameter set differ; the
 * protocol address comes from the same ServiceConstants.encodedValueC. Nonzero transport errors
 * and exceptions are reported as ERROR_MINUS_TWO, and empty or invalid payloads as
 * ERROR_MINUS_THREE.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class VerifyCodeRequest extends BaseRequest
{
    /**
     * ResultCode.CODE_60, passed both to ProtocolHelper.build and to RequestPacker, so changing it
     * changes the address and the body together.
     */
    private final short commandCode = ResultCode.CODE_60;
    /**
     * Rewritten by each sendRequest; the anonymous listeners read it when an event arrives, not
     * when they were created.
     */
    private int requestId;
    
    private RequestCallbacks dispatcher;
    /**
     * Entries are added by sendRequest and removed by cancelRequest once a success event is
     * handled; the error and exception paths leave their entry in place.
     */
    private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
    
    private String verifyCode;
    private String phoneNo;
    /**
     * Null until the first non-empty success payload is parsed; the error paths hand it over as it
     * is, possibly null.
     */
    private PacketParser response;
    
    private void registerListeners()
    {
        dispatcher = new RequestCallbacks();
        dispatcher.setSuccessListener(new RequestCallbacks.SuccessListener()
        {
            @Override
            public void onSuccess(int requestId, int completedLength)
            {
                if (requestId != VerifyCodeRequest.this.requestId)
                {
                    return;
                }
                
                handleResponse(requestId);
            }
        });
        
        dispatcher.setErrorListener(new RequestCallbacks.ErrorListener()
        {
            @Override
            public void onError(int requestId, int errorType)
            {
                // A zero errorType returns before the id check, so nothing is reported for it.
                if (errorType == 0)
                {
                    return;
                }
                if (requestId != VerifyCodeRequest.this.requestId)
                {
                    return;
                }
                
                notifyResult(response, ResultCode.ERROR_MINUS_TWO, null);
            }
        });
        
        dispatcher.setExceptionListener(new RequestCallbacks.ExceptionListener()
        {
            @Override
            public void onException(int requestId, int ndErrorCode, Exception e)
            {
                // Here the id is checked before the code; both checks only return, so their order
                // does not change the outcome.
                if (requestId != VerifyCodeRequest.this.requestId)
                {
                    return;
                }
                if (ndErrorCode == 0)
                {
                    return;
                }
                
                notifyResult(response, ResultCode.ERROR_MINUS_TWO, null);
            }
        });
    }
    
    private void cancelRequest()
    {
        try
        {
            // Both calls sit in one try. If removeCallbacks throws, the map entry is kept and the
            // stack trace is printed instead of the exception propagating.
            NetworkManager.getInstance().removeCallbacks(requestId, dispatcher);
            pendingRequests.remove(requestId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Called only from the success listener after it has matched the id against the field, so this
     * parameter equals the requestId that cancelRequest uses.
     */
    private void handleResponse(int requestId)
    {
        ResponseData responseData = pendingRequests.get(requestId);
        
        cancelRequest();
        
        if (responseData.getData() != null
            && responseData.getData().length != 0)
        {
            response = new PacketParser(responseData.getData());
            
            // A payload that PacketParser reports as invalid is logged and reported as
            // ERROR_MINUS_THREE, the same code as an empty payload, with the parsed object still
            // attached.
            if (!response.isValid())
            {
                Logger.error(tag, "Invalid data!", context);
                notifyResult(response, ResultCode.ERROR_MINUS_THREE, null);
                return;
            }
            
            int resultCode = response.getSequence();
            
            switch (resultCode)
            {
                case 0:
                    Logger.debug(tag, "success request data!", context);
                    break;
                // Case labels need compile-time constants; CODE_TWO qualifies because it is a
                // static final short with a literal value.
                case ResultCode.CODE_TWO:
                    Logger.error(tag, "this error code is " + resultCode, context);
                    SdkSettings.loggedIn = false;
                    SdkSettings.session = null;
                    break;
                default:
                    Logger.error(tag, "this error code is " + resultCode, context);
                    break;
            }
            
            notifyResult(response, resultCode, null);
            
            return;
        }
        
        notifyResult(response, ResultCode.ERROR_MINUS_THREE, null);
    }
    
    private int sendRequest()
    {
        ResponseData responseData = new ResponseData();
        requestId = NetworkManager
            .getInstance()
            .send(
                ProtocolHelper.getInstance().build(commandCode,
                    ServiceConstants.encodedValueC), buildPacket(),
                responseData, null, dispatcher, context);
        // The id returned by send is both stored in requestId and used as this key, tying later
        // events to this holder.
        pendingRequests.put(requestId, responseData);
        
        return requestId;
    }
    
    private byte[] buildPacket()
    {
        RequestPacker packer = new RequestPacker((byte) 2,
            commandCode, context);
        return packer.buildPacketWithParams(buildParams());
    }
    
    /**
     * RequestPacker receives exactly the keys PhoneNo and VerifyCode. The returned map must be a
     * HashMap subtype to be returned here.
     */
    private HashMap<String, String> buildParams()
    {
        Logger.debug("TAG", "Set request parameters!", context);
        
        EmptyValueMap<String, String> emptyMap = new EmptyValueMap<String, String>();
        
        emptyMap.putWithEmptyDefault("PhoneNo", phoneNo);
        emptyMap.putWithEmptyDefault("VerifyCode", verifyCode);
        
        return emptyMap;
    }
    
    /**
     * start verify code request.
     * 
     * @return request id
     */
    public int start(String verifyCode, String phoneNo, Context context,
        NdCallbackListener<Boolean> listener)
    {
        // The argument order puts verifyCode before phoneNo, the reverse of the key order in
        // buildParams.
        this.verifyCode = verifyCode;
        this.phoneNo = phoneNo;
        this.context = context;
        this.listener = listener;
        
        // Runs before sendRequest, so send is given this call's dispatcher rather than null or one
        // from an earlier start.
        registerListeners();
        
        Logger.debug(tag, "begin request data!", context);
        
        return sendRequest();
    }
}
