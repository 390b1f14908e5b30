package com.nd.commplatform.request;

import android.os.Handler;
import android.os.Message;

/**
 * Any message sent to it starts the owner's contact upload through loadAccountInfo.
 */
class LoginHandler2 extends Handler {
    final LoginRequest4 owner;
    
    LoginHandler2 (LoginRequest4 request)
    {
        super();
        this.owner = request;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        this.owner.loadAccountInfo();
    }
}
