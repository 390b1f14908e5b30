/*
 * Sends a request that binds a third-party platform account, given its type and OAuth parameters.
 * It reports only the server's sequence code through notifyResult, always with a null payload.
 * requestBind stores the inputs, fixes the OAuth version to "2", registers the listeners and
 * sends. The success listener for the matching id runs onResponse, which removes the pending
 * buffer and checks the packet before reporting. Transport errors and exceptions are reported as
 * -2, and empty or invalid replies as -3.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class ThirdPlatformBindRequest extends BaseRequest<Object> {
    private int requestId;
    private short requestType = 43;
    private PacketParser response;
    /**
     * Maps each sent id to the buffer that NetworkManager fills; onResponse reads the entry for
     * its id before unregisterRequest removes it.
     */
    private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
    private String thirdPlatformType;
    private String oauthParams;
    private String oauthVersion;

    private RequestCallbacks callbacks;

    private void registerCallbacks() {
        callbacks = new RequestCallbacks();
        callbacks.add(new RequestCallbacks.SuccessListener() {

            @Override
            public void onSuccess(int url_id, int responseCode) {
                if (url_id == requestId) {
                    onResponse(url_id);
                }

            }
        });
        callbacks.add(new RequestCallbacks.ErrorListener() {

            @Override
            public void onError(int url_id, int errorCode) {
                // Zero error codes are skipped. Otherwise a matching id is reported as -2, with
                // response still null if no reply was parsed.
                if (errorCode == 0) {
                    return;
                }
                if (url_id == requestId) {
                    notifyResult(response, -2, null);
                }
            }
        });
        callbacks.add(new RequestCallbacks.ExceptionListener() {

            @Override
            public void onException(int url_id, int errorCode, Exception ex) {
                if (url_id == requestId && errorCode != 0) {
                    notifyResult(response, -2, null);
                }

            }
        });
    }
    private void unregisterRequest() {
        try {
            NetworkManager.getInstance().cancelRequest(requestId, callbacks);
            pendingRequests.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onResponse(int url_id) {
        ResponseData responseData = pendingRequests.get(url_id);
        // The buffer is fetched first because unregisterRequest deletes the map entry.
        unregisterRequest();
        // no data: send error and exit
        if (responseData.getData() == null || responseData.getData().length == 0) {
            notifyResult(response, -3, null);
            return;
        }
        // check if data is valid
        response = new PacketParser(responseData.getData());
        if (!response.isValid()) {
            Logger.w(tag, "Invalid data!", context);
            notifyResult(response, -3, null);
            return;
        }
        // get response code
        int responseCode = response.getSequence();
        
        // Code 0 only logs, and code 2 also clears the shared login flag and session id. Every
        // code, success or not, reaches the single notifyResult below.
        switch (responseCode) {
            case 0:
                Logger.d(tag, "success request data!", context);
                break;
            case 2:
                Logger.w(tag, "this error code is " + responseCode, context);
                SdkSettings.loggedIn = false;
                SdkSettings.sessionId = null;
                break;
            default:
                Logger.w(tag, "this error code is " + responseCode, context);
                break;
        }
        notifyResult(response, responseCode, null);
    }

    private int sendRequest() {
        ResponseData responseData = new ResponseData();
        NetworkManager manager = NetworkManager.getInstance();
        ProtocolHelper.init();
        String url = ProtocolHelper.buildUrl(requestType, ServiceConstants.serverUrl);
        byte[] requestData = buildRequestBody();
        // send receives the callbacks built by registerCallbacks, so those must exist first; the
        // returned id becomes both the map key and the value the listeners match.
        requestId = manager.send(url, requestData, responseData, null, callbacks, context);
        pendingRequests.put(requestId, responseData);
        return requestId;
    }

    private byte[] buildRequestBody() {
        RequestPacker packetBuilder = new RequestPacker(
                (byte) 0, requestType, context);
        HashMap<String, String> params = buildParams();
        return packetBuilder.buildPacketWithParams(params);
    }

    private HashMap<String, String> buildParams() {
        Logger.d("TAG", "Set request parameters!", context);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ThirdPlatformType", thirdPlatformType);
        params.put("OAuthParams", oauthParams);
        // Skipped when null; requestBind always sets "2", so the key is sent on that path.
        if (oauthVersion != null) {
            params.put("OAuthVersion", oauthVersion);
        }
        return params;
    }

    /**
     * Returns the request id; the outcome arrives later through the listener.
     */
    public int requestBind(String thirdPlatformType, String oauthParams, Context context, NdCallbackListener<Object> listener) {
        this.thirdPlatformType = thirdPlatformType;
        this.oauthParams = oauthParams;
        this.oauthVersion = "2";
        this.context = context;
        this.listener = listener;
        registerCallbacks();
        Logger.d(tag, "begin request data!", context);
        return sendRequest();
    }

}
