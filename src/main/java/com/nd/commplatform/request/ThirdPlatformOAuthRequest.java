/*
 * Exchanges a third-party platform's OAuth parameters for the platform's account id and reports it
 * as an NdThirdAccountTypeInfo. requestThirdPlatformId stores the inputs with OAuth version "2",
 * registers the listeners and sends, and the success listener for the matching id runs onResponse.
 * onResponse drops the pending buffer and rejects empty or invalid packets with -3. For sequence 0
 * it builds the info while saving the id in ThirdPlatformPrefs. Every sequence code is then
 * reported once, with a null payload for non-zero codes; transport errors and exceptions give -2.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class ThirdPlatformOAuthRequest extends BaseRequest<NdThirdAccountTypeInfo> {
    private int requestId;
    private short requestType = 42;
    private PacketParser response;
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
                // Zero error codes are ignored. Other codes for this id report -2, passing
                // response, which is still null if no reply was parsed.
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

    /**
     * Reads ThirdPlatformId from the reply's JSON, defaulting to "", stores it under the platform
     * type, and wraps it with the numeric type. A non-numeric type string makes parseInt throw
     * after the preference has been written.
     */
    private NdThirdAccountTypeInfo buildThirdAccountInfo() {
        String thirdPlatformId = "";
        JSONObject jsonmsg = response.parseJson();
        thirdPlatformId = jsonmsg.optString("ThirdPlatformId", "");
        ThirdPlatformPrefs.putValue(context, thirdPlatformType + "", thirdPlatformId);
        return new NdThirdAccountTypeInfo(Integer.parseInt(thirdPlatformType), thirdPlatformId,
                true);

    }

    private void onResponse(int url_id) {
        // Fetched before unregisterRequest, which removes this entry.
        ResponseData responseData = pendingRequests.get(url_id);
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
        // Stays null for any non-zero sequence code, so failures carry no payload.
        NdThirdAccountTypeInfo info = null;
        switch (responseCode) {
            case 0:
                Logger.d(tag, "success request data!", context);
                info = buildThirdAccountInfo();
                break;
            case 2:
                Logger.w(tag, "this error code is " + responseCode, context);
                // Code 2 also clears the shared login flag and session id.
                SdkSettings.loggedIn = false;
                SdkSettings.sessionId = null;
                break;
            default:
                Logger.w(tag, "this error code is " + responseCode, context);
                break;
        }
        notifyResult(response, responseCode, info);
    }

    private void unregisterRequest() {
        try {
            NetworkManager.getInstance().cancelRequest(requestId, callbacks);
            pendingRequests.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int sendRequest() {
        ResponseData responseData = new ResponseData();
        NetworkManager manager = NetworkManager.getInstance();
        ProtocolHelper.init();
        String url = ProtocolHelper.buildUrl(requestType, ServiceConstants.serverUrl);
        byte[] requestData = buildRequestBody();
        // The callbacks from registerCallbacks go into send, and the returned id keys
        // pendingRequests and is the value the listeners match.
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
        if (oauthVersion != null) {
            params.put("OAuthVersion", oauthVersion);
        }

        return params;
    }

    public int requestThirdPlatformId(String thirdPlatformType, String oauthParams, Context context, NdCallbackListener<NdThirdAccountTypeInfo> listener) {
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
