/*
 * Verifies a third-party token for an account type. On success it copies the returned account
 * fields into the shared SdkSettings, persists them, and reports an NdThirdAccountTypeInfo.
 * requestVerify stores the inputs and sends the packet, and the matching success listener runs
 * onResponse. onResponse validates the reply and, for sequence 0, calls handleResponse to parse
 * the JSON and update state. After a successful, logged-in result, owners go through
 * refreshHandler to refreshAccount, which uploads contacts and then starts the contact cache;
 * non-owners start the cache directly. Error paths report through notifyResult with a null
 * payload.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class ThirdAccountVerifyRequest extends BaseRequest<NdThirdAccountTypeInfo> {
    private int requestId;
    private short requestType = 33;
    private PacketParser response;
    private HashMap<Integer, ResponseData> pendingRequests = new HashMap<Integer, ResponseData>();
    private String accountType;
    private String token;
    private boolean isSwitch;
    private RequestCallbacks callbacks;
    private boolean isOwner = false;
    /**
     * Created along with the request, so its messages run on the Looper of the thread that
     * constructed this object; each message leads to refreshAccount.
     */
    private Handler refreshHandler = new VerifyResultHandler(this);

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

    /**
     * Returns 0 only after reporting success itself; any non-zero return means nothing was
     * reported yet, and onResponse must report it.
     */
    private int handleResponse() {
        String resultString = response.getString("ResultCode");
        int resultCode = 0;
        // A missing ResultCode counts as success, and a present but non-numeric one becomes 2001;
        // for example "17" gives 17 and "x" gives 2001.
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

        // Records whether a uin existed before this reply. It is checked before Uin is read, so on
        // a first login contactKey is cleared to "" below.
        boolean hasToken = false;
        if (TextUtils.isEmpty(SdkSettings.uin) == false) {
            hasToken = true;
        }
        JSONObject datas = response.parseJson();
        String accountTypeStr = datas.optString("AccountType", "");
        String accountNameStr = datas.optString("AccountName", "");
        int accountTypeValue;
        try {
            accountTypeValue = Integer.parseInt(accountTypeStr);
        } catch (NumberFormatException e) {
            return 2001;
        }
        SdkSettings.sessionId = datas.optString("SessionId", SdkSettings.sessionId);
        String uinString = datas.optString("Uin", null);

        // The login flag only changes when the reply carries a non-blank Uin; otherwise guest and
        // loggedIn keep their earlier values. A missing Uin also leaves uin unchanged below.
        if (uinString != null && uinString.trim().equals("".trim()) == false) {
            SdkSettings.guest = false;
            SdkSettings.loggedIn = uinString != null && uinString.length() > 0;
        }
        Log.d("VerifyThirdPlatform", String.valueOf(SdkSettings.loggedIn));
        SdkSettings.uin = uinString == null ? SdkSettings.uin : uinString;
        // Each optString falls back to the current setting, so absent keys keep the old values
        // instead of clearing them.
        SdkSettings.userName = datas.optString("UserName", SdkSettings.userName);
        SdkSettings.nickName = datas.optString("NickName", SdkSettings.nickName);
        SdkSettings.payUserName = datas.optString("PayUserName", SdkSettings.payUserName);
        SdkSettings.phoneNum = datas.optString("PhoneNum", SdkSettings.phoneNum);
        SdkSettings.lastUploadContactTime = datas.optString("LastUploadContactTime",
                SdkSettings.lastUploadContactTime);
        SdkSettings.contactKey = hasToken ? SdkSettings.contactKey : "";
        String userCount = datas.optString("MaxUserCount", "");
        if (userCount != null && userCount.trim().equals("".trim()) == false) {
            SdkSettings.maxUserCount = Integer.valueOf(userCount);
        }
        SdkSettings.checkSum = datas.optString("CheckSum", SdkSettings.checkSum);
        // Absent HasBind91 or HasSetPassword keys default to "0", which gives false; only the
        // trimmed text "1" gives true.
        String bindString = datas.optString("HasBind91", "0");
        SdkSettings.hasBind91 = bindString.trim().equals("1");
        String setting = datas.optString("HasSetPassword", "0");
        SdkSettings.hasSetPassword = setting == null ? true : setting.trim().equals("1");
        AccountCache.saveEntry(context, SdkSettings.userName, SdkSettings.contactKey);

        if (SdkSettings.loggedIn) {
            saveSession();
        }
        {
            // isOwner is only ever set to true here and never reset. It decides in onResponse
            // whether the contact upload runs first.
            String owner = datas.optString("IsOwner", "");
            if (owner != null && owner.equals("1")) {
                isOwner = true;
            }
        }
        // AccountType was parsed above, before any settings were changed.
        NdThirdAccountTypeInfo ndGetThirdType = new NdThirdAccountTypeInfo(accountTypeValue,
                accountNameStr, true);
        notifyResult(response, resultCode, ndGetThirdType);
        return resultCode;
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
                // handleResponse has already reported success when it returns 0; if the reply left
                // the user logged out, nothing further happens.
                int errorCode = handleResponse();
                if (errorCode == 0) {
                    if (!SdkSettings.loggedIn) {
                        return;
                    }
                    if (isOwner) {
                        refreshHandler.sendEmptyMessage(0);
                    } else {
                        saveLocalAccount();
                    }
                } else {
                    notifyResult(response, errorCode, null);
                }
                break;
            case 2:
                Logger.w(tag, "this error code is " + responseCode, context);
                SdkSettings.loggedIn = false;
                SdkSettings.sessionId = null;
                notifyResult(response, responseCode, null);
                break;
            default:
                Logger.w(tag, "this error code is " + responseCode, context);
                notifyResult(response, responseCode, null);
                break;
        }
    }

    /**
     * Clears the stored bind and login flags only when there is no contact key, then persists the
     * user name, contact key and device id.
     */
    private void saveSession() {
        if (TextUtils.isEmpty(SdkSettings.contactKey)) {
            AccountStore.setBindFlag(context, false);
            AccountStore.setLoginFlag(context, false);
        }

        AccountStore.saveUserName(context, SdkSettings.userName);
        AccountStore.saveContactKey(context, SdkSettings.contactKey);
        AccountStore.saveDeviceId(context, DeviceInfo2.getDeviceId(context));
    }

    /**
     * Called from VerifyResultHandler. The upload callback ignores its result code, so the contact
     * cache starts whether or not the upload succeeded.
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

    /**
     * Starts the contact cache for the current uin; does nothing when uin is empty.
     */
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

    /**
     * OAuthVersion is always "2", and IsSwitch is sent as "1" or "0".
     */
    private HashMap<String, String> buildParams() {
        Logger.d("TAG", "Set request parameters!", context);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("AccountType", accountType);
        params.put("Token", token);
        params.put("OAuthVersion", "2");
        params.put("IsSwitch", isSwitch ? "1" : "0");
        return params;
    }

    public int requestVerify(String accountType, String token, boolean isSwitch, Context context, NdCallbackListener<NdThirdAccountTypeInfo> listener) {
        this.accountType = accountType;
        this.token = token;
        this.isSwitch = isSwitch;
        this.context = context;
        this.listener = listener;
        registerCallbacks();
        Logger.d(tag, "begin request data!", context);
        return sendRequest();
    }

}
