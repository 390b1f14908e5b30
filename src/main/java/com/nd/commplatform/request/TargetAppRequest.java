/*
 * Sends command 1002 through the ServerRequest flow carrying a target app id, and reports true for
 * any reply that reaches parsing.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class TargetAppRequest extends ServerRequest {
    @Override
    protected void onError(int resultCode) {
        super.onError(resultCode);
    }

    @Override
    protected void addParams(HashMap params) {
        super.addParams(params);
        // Added after the base parameters; the id is sent as decimal text, for example 42 becomes
        // "42".
        params.put("TargetAppId", String.valueOf(targetAppId));
    }
    
    protected Object parseResponse(PacketParser parser) {
        return parseResult(parser);
    }

    protected Boolean parseResult(PacketParser parser) {
        return new Boolean(true);
    }

    /**
     * Read by addParams; stays 0 when requestTargetApp has not been called.
     */
    private int targetAppId = 0;

    public void requestTargetApp(Context context, int targetAppId, NdCallbackListener<Boolean> ndCallbackListener) {
        this.targetAppId = targetAppId;
        command = 1002;
        type = 0;
        serviceName = ServiceConstants.encodedValueP;
        start(context, ndCallbackListener);
    }
}
