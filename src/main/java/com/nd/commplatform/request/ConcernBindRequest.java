package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

/**
 * Command 44: asks to bind the third-party accounts the user follows.
 */
public class ConcernBindRequest extends ServerRequest<Object> {

	public int request(Context context, NdCallbackListener listener) {
		command = 44;
		type = 0;
		serviceName = ServiceConstants.encodedValueC;
		return start(context, listener);
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
	}
}
