/*
 * Android Handler whose every message, whatever its content, makes its ThirdPlatformLoginRequest
 * run refreshAccount on the handler's thread.
 */
package com.nd.commplatform.request;

import android.os.Handler;
import android.os.Message;

class LoginResultHandler extends Handler {

    final ThirdPlatformLoginRequest owner;

    LoginResultHandler(ThirdPlatformLoginRequest request) {
        owner = request;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        owner.refreshAccount();
    }

}
