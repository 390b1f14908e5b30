/*
 * Sends one phone-number request to the server and reports the outcome through the listener held
 * by BaseRequest. start stores the inputs and builds a fresh RequestCallbacks dispatcher.
 * sendRequest then packs a single PhoneNo parameter, hands it with an empty ResponseData to
 * NetworkManager, and records that holder under the returned id. The dispatcher's listeners ignore
 * events for any other id. On success, handleResponse calls cancelRequest, parses the bytes and
 * forwards the server's code; nonzero error or exception codes forward ERROR_MINUS_TWO. All these
 * paths share the response field, so an error arriving after a parsed response passes that earlier
 * parse along.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class PhoneVerifyRequest extends BaseRequest
{
    /**
     * Value 57 from ResultCode; it feeds both the protocol address built in sendRequest and the
     * command inside the packed body, so changing it changes both.
     */
    private final short commandCode = ResultCode.CODE_57;
    /**
     * Id of the latest send. Each listener reads this field when an event arrives, so after a
     * second start (say ids 5 then 6) events still arriving for 5 are dropped by the id checks.
     */
    private int requestId;
    
    private RequestCallbacks dispatcher;
    /**
     * Maps a request id to the ResponseData holder passed to send, so handleResponse can find the
     * bytes for the id that a success event names.
     */
    private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
    
    private String phoneNo;
    /**
     * Stays null until a success event carries non-empty data; the error and exception paths pass
     * whatever it holds at that moment.
     */
    private PacketParser response;
    
    /**
     * Must run before sendRequest, because send is given this dispatcher; a new dispatcher is
     * built on every start.
     */
    private void registerListeners()
    {
        dispatcher = new RequestCallbacks();
        dispatcher.setSuccessListener(new RequestCallbacks.SuccessListener()
        {
            @Override
            public void onSuccess(int requestId, int completedLength)
            {
                if (requestId != PhoneVerifyRequest.this.requestId)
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
                // An errorType of 0 returns at once, so no result at all is reported for it.
                if (errorType == 0)
                {
                    return;
                }
                if (requestId != PhoneVerifyRequest.this.requestId)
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
                if (requestId != PhoneVerifyRequest.this.requestId)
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
            NetworkManager.getInstance().removeCallbacks(requestId, dispatcher);
            pendingRequests.remove(requestId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * The holder is read before cancelRequest, which removes it from pendingRequests; swapping the
     * two lines would leave responseData null.
     */
    private void handleResponse(int requestId)
    {
        ResponseData responseData = pendingRequests.get(requestId);
        
        cancelRequest();
        
        // Null or zero-length data skips parsing and falls through to the ERROR_MINUS_THREE report
        // at the end of the method.
        if (responseData.getData() != null
            && responseData.getData().length != 0)
        {
            response = new PacketParser(responseData.getData());
            
            if (!response.isValid())
            {
                Logger.error(tag, "Invalid data!", context);
                notifyResult(response, ResultCode.ERROR_MINUS_THREE, null);
                return;
            }
            
            // The value from getSequence is treated as the server's result code. 0 only logs,
            // CODE_TWO also clears the shared login state, and every value, 0 included, goes on to
            // notifyResult.
            int resultCode = response.getSequence();
            
            switch (resultCode)
            {
                case 0:
                    Logger.debug(tag, "success request data!", context);
                    break;
                case ResultCode.CODE_TWO:
                    Logger.error(tag, "this error code is " + resultCode, context);
                    // Resets the static SdkSettings login flag and session, which other requests
                    // share.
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
        // handleResponse later reads its data from this same holder, found by the id that send
        // returned.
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
     * The map is returned as a HashMap, so EmptyValueMap must be a HashMap subtype; PhoneNo is its
     * only key.
     */
    private HashMap<String, String> buildParams()
    {
        Logger.debug("TAG", "Set request parameters!", context);
        
        EmptyValueMap<String, String> emptyMap = new EmptyValueMap<String, String>();
        
        emptyMap.putWithEmptyDefault("PhoneNo", phoneNo);
        
        return emptyMap;
    }
    
    /**
     * start phone verify request.
     * 
     * @return request id
     */
    public int start(String phoneNo, Context context,
        NdCallbackListener<OptionState> listener)
    {
        // The Logger calls here and in the callbacks read this context, so it is set before
        // registerListeners and sendRequest run.
        this.phoneNo = phoneNo;
        this.context = context;
        this.listener = listener;
        
        registerListeners();
        
        Logger.debug(tag, "begin request data!", context);
        
        return sendRequest();
    }
}
