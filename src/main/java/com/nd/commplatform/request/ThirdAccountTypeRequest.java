/*
 * Sends one account-type query for an account type and third-party id, and reports the outcome
 * through notifyResult. requestAccountType stores the inputs and builds a fresh RequestCallbacks
 * set. sendRequest then packs the parameters, hands them to NetworkManager and keeps the
 * ResponseData buffer in pendingRequests under the returned id. Replies arrive through the
 * listeners, and only the id matching requestId is handled. onResponse drops the pending entry via
 * cancelRequest and validates the packet before reporting. On success the payload handed back is
 * the account type that was sent, not a value parsed from the reply.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class ThirdAccountTypeRequest extends BaseRequest<String> {
    /**
     * Id of the current request; the listeners compare incoming ids against it, so replies for
     * other ids are ignored.
     */
    private int requestId;
    private short requestType = 35;
    private PacketParser response;
    /**
     * Holds the ResponseData buffer that NetworkManager fills for each sent id, until onResponse
     * takes it and it is removed.
     */
    private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
    private String accountType;
    private String thirdId;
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
                // A zero error code is ignored. Other codes for this request are reported as -2
                // with no payload, passing response, which is still null if no reply has been
                // parsed.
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

    /**
     * The buffer is looked up before unregisterRequest removes it from the map; empty data or a
     * packet that fails isValid is reported as -3.
     */
    private void onResponse(int url_id) {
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
        // Every sequence code is passed on to notifyResult; code 2 also clears the shared login
        // flag and session id.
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

        notifyResult(response, responseCode, accountType);
    }

    private int sendRequest() {
        ResponseData responseData = new ResponseData();
        NetworkManager manager = NetworkManager.getInstance();
        ProtocolHelper.init();
        String url = ProtocolHelper.buildUrl(requestType, ServiceConstants.serverUrl);
        byte[] requestData = buildRequestBody();
        // The returned id is both the map key and the value the listeners match, and send receives
        // the callbacks, so registerCallbacks must run first.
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
        params.put("AccountType", accountType);
        params.put("ThirdId", thirdId);
        return params;
    }

    /**
     * Returns the request id from NetworkManager; the result arrives later through the listener.
     */
    public int requestAccountType(String accountType, String thirdId, Context context, NdCallbackListener<String> listener) {
        this.accountType = accountType;
        this.thirdId = thirdId;
        this.context = context;
        this.listener = listener;
        registerCallbacks();
        Logger.d(tag, "begin request data!", context);
        return sendRequest();
    }

}
