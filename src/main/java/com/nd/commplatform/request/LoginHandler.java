/*
 * Handler whose every message, whatever its content, triggers onRefreshDelay on the LoginRequest2
 * given at construction.
 */
package com.nd.commplatform.request;

import android.os.Handler;
import android.os.Message;

class LoginHandler extends Handler {
	
	final LoginRequest2 loginRequest;

	LoginHandler(LoginRequest2 loginRequest) {
		this.loginRequest = loginRequest;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		loginRequest.onRefreshDelay();
	}

}
