package com.nd.commplatform.request;

import android.os.Handler;
import android.os.Message;

/**
 * Any message sent to it starts the owner's contact upload through loadAccountInfo.
 */
class ContactUploadHandler extends Handler {
    final BindDefault91AccountRequest owner;
    
    ContactUploadHandler (BindDefault91AccountRequest request)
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
