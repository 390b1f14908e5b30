/*
 * Logs in with a third-party platform's OAuth parameters. It copies the account fields from the
 * reply into the shared SdkSettings, persists them, and reports an NdThirdAccountTypeInfo carrying
 * the platform type and its ThirdPlatformId. requestThirdPlatformLogin stores the inputs and
 * sends, and the matching success listener runs onResponse. onResponse validates the packet and,
 * for sequence 0, calls handleResponse. On success owners are routed through refreshHandler to
 * refreshAccount, which uploads contacts before starting the contact cache; others start the cache
 * directly. Success is reported inside handleResponse, so onResponse reports only non-zero codes.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class ThirdPlatformLoginRequest extends BaseRequest<NdThirdAccountTypeInfo> {
    private int requestId;
    private short requestType = 41;
    private PacketParser response;
    private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
    private String thirdPlatformType;
    private String oauthParams;
    private RequestCallbacks callbacks;
    private boolean isOwner = false;
    /**
     * Messages run on the Looper of the thread that built this request, and each one leads to
     * refreshAccount.
     */
    private Handler refreshHandler = new LoginResultHandler(this);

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

    private int handleResponse() {
        int resultCode = 0;
        String resultString = response.getString("ResultCode");

        // No ResultCode means success, and a non-numeric one becomes 2001; for example "5" yields
        // 5 and "abc" yields 2001. Either non-zero value is returned without being reported.
        if (resultString == null) {
            resultCode = 0;
        } else {
            resultCode = 2001;
            try {
                resultCode = Integer.parseInt(resultString);
            } catch (Exception ex) {
            }
        }

        if (resultCode != 0) {
            return resultCode;
        }
        JSONObject datas = response.parseJson();
        // Taken before Uin is overwritten: if there was no uin before this reply, contactKey is
        // cleared to "" below.
        boolean hasToken = false;
        if (TextUtils.isEmpty(SdkSettings.uin) == false) {
            hasToken = true;
        }
        // optString falls back to the current value, so absent keys keep the earlier settings.
        SdkSettings.sessionId = datas.optString("SessionId", SdkSettings.sessionId);
        SdkSettings.uin = datas.optString("Uin", SdkSettings.uin);
        SdkSettings.userName = datas.optString("UserName", SdkSettings.userName);
        SdkSettings.nickName = datas.optString("NickName", SdkSettings.nickName);
        SdkSettings.payUserName = datas.optString("PayUserName", SdkSettings.payUserName);
        SdkSettings.phoneNum = datas.optString("PhoneNum", SdkSettings.phoneNum);
        SdkSettings.lastUploadContactTime = datas.optString("LastUploadContactTime",
                SdkSettings.lastUploadContactTime);
        SdkSettings.contactKey = hasToken ? SdkSettings.contactKey : "";
        String userCount = response.getString("MaxUserCount");
        if (userCount != null && userCount.trim().equals("".trim()) == false) {
            SdkSettings.maxUserCount = Integer.valueOf(userCount);
        }
        SdkSettings.checkSum = response.getString("CheckSum");
        // A missing (null) HasSetPassword counts as true; otherwise only the trimmed text "1"
        // gives true.
        String setting = response.getString("HasSetPassword");
        SdkSettings.hasSetPassword = setting == null ? true : setting.trim().equals("1");
        // hasBind91 is forced to true and loggedIn copies it, so every successful reply marks the
        // user logged in and saveSession always runs.
        SdkSettings.hasBind91 = true;
        SdkSettings.loggedIn = SdkSettings.hasBind91;
        AccountCache.saveEntry(context, SdkSettings.userName, "");
        if (SdkSettings.loggedIn) {
            saveSession();
        }

        {
            String thirdPlatformId = "";
            thirdPlatformId = datas.optString("ThirdPlatformId", "");
            // Stores the ThirdPlatformId under the platform type, which is the same preference key
            // that ThirdPlatformOAuthRequest writes.
            ThirdPlatformPrefs.putValue(context, thirdPlatformType + "", thirdPlatformId);
            String owner = response.getString("IsOwner");
            if (owner != null && owner.equals("1")) {
                isOwner = true;
            }

            // thirdPlatformType must be a decimal integer string, or parseInt throws
            // NumberFormatException after the settings above have already changed.
            NdThirdAccountTypeInfo ndGetThirdType = new NdThirdAccountTypeInfo(Integer
                    .parseInt(thirdPlatformType), thirdPlatformId, true);
            notifyResult(response, resultCode, ndGetThirdType);
            return 0;
        }
    }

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
        switch (responseCode) {
            case 0:
                Logger.d(tag, "success request data!", context);
                // A non-zero result from handleResponse replaces responseCode, so the check below
                // reports it; a zero result was already reported.
                int errorCode = handleResponse();
                if (errorCode == 0) {
                    if (isOwner) {
                        refreshHandler.sendEmptyMessage(0);
                    } else {
                        saveLocalAccount();
                    }
                } else
                    responseCode = errorCode;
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
        // Only failures are reported here, which avoids a second report after handleResponse's
        // success notification.
        if (responseCode != 0)
            notifyResult(response, responseCode, null);
    }

    /**
     * Unlike the verify request, this always clears the bind and login flags and stores an empty
     * contact key.
     */
    private void saveSession() {
        AccountStore.setBindFlag(context, false);
        AccountStore.setLoginFlag(context, false);
        AccountStore.saveUserName(context, SdkSettings.userName);
        AccountStore.saveContactKey(context, "");
        AccountStore.saveDeviceId(context, DeviceInfo2.getDeviceId(context));
    }

    /**
     * Run via LoginResultHandler. The upload's result code is ignored, so the cache starts in
     * every case.
     */
    final void refreshAccount() {
        NdCallbackListener accountListener = new NdCallbackListener() {

            @Override
            public void callback(int resultCode, Object other) {
                saveLocalAccount();
            }
        };
        ContactUploader uploader = new ContactUploader();
        uploader.upload(true, context, accountListener);
    }

    private void saveLocalAccount() {
        if (TextUtils.isEmpty(SdkSettings.uin) == false) {
            ContactCache.getInstance().start(context, SdkSettings.uin);
        }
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
        params.put("OAuthVersion", "2");
        return params;
    }

    public int requestThirdPlatformLogin(String thirdPlatformType, String oauthParams, Context context, NdCallbackListener<NdThirdAccountTypeInfo> listener) {
        this.thirdPlatformType = thirdPlatformType;
        this.oauthParams = oauthParams;
        this.context = context;
        this.listener = listener;
        registerCallbacks();
        Logger.d(tag, "begin request data!", context);
        return sendRequest();
    }

}
