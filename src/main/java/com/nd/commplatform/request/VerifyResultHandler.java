/*
 * Android Handler whose every message, whatever its content, makes its ThirdAccountVerifyRequest
 * run refreshAccount on the handler's thread.
 */
package com.nd.commplatform.request;

import android.os.Handler;
import android.os.Message;

class VerifyResultHandler extends Handler {

    final ThirdAccountVerifyRequest owner;

    VerifyResultHandler(ThirdAccountVerifyRequest owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        owner.refreshAccount();
    }

}
