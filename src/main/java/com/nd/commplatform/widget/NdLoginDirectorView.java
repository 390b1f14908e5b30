/*
 * Page shown before login that either offers a login button or runs automatic login. On a forced
 * load with auto-login saved and no login running, it hides the button and polls every two seconds
 * for a session id, then logs in with the account; after too many empty polls it brings the button
 * back. loginInProgress is static, so every instance shares the same login state. The login
 * callback and onLoginFailed clear that state, and success records the logged-in state in
 * ControlCenterManager.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdLoginConfig;
import com.nd.commplatform.request.AccountManager;
import com.nd.commplatform.request.ControlCenterManager;
import com.nd.commplatform.request.PlatformFacade;
import com.nd.commplatform.request.ResourceIds;

public class NdLoginDirectorView extends NdFrameInnerContent implements 
		View.OnClickListener, NdMiscCallbackListener.OnLoginProcessListener {
	
	private static final int RETRY_DELAY_MS = 2000;
	private static final int MAX_RETRIES = 5;
	
	private Button loginButton;
	private LoginPollHandler pollHandler = new LoginPollHandler();
	private static boolean loginInProgress = false;
	/**
	 * Counts poll messages handled; polling stops once it exceeds MAX_RETRIES.
	 */
	private int retryCount = 0;
	
	private void resetLoginState() {
		loginInProgress = false;
		showLoginButton();
	}
	

	
	// Polls for a session id before starting the automatic login
	final class LoginPollHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Example from 0 with no session id: checks 1 to 5 reschedule, and check 6, about 12
			// seconds in, resets to the login button.
			retryCount++;
			if (hasSessionId()) {
				startLogin();
			} else if (retryCount> MAX_RETRIES) {
				resetLoginState();
			} else {
				scheduleSessionCheck();
			}
		}
	}
	
	private boolean hasSessionId() {
		String sessionId = AccountManager.getInstance().getSessionId();
		return sessionId != null && !sessionId.trim().equals("");
	}
	
	private void scheduleSessionCheck() {
		// Checks at once first, so an existing session starts login without waiting.
		if (hasSessionId()) {
			startLogin();
		} else {
			pollHandler.sendEmptyMessageDelayed(0, RETRY_DELAY_MS);
		}
	}
	
	private void showLoginButton() {
		loginButton.setOnClickListener(this);
		loginButton.setBackgroundResource(ResourceIds.DrawableIds.loginButtonBackground);
		loginButton.setText(ResourceIds.StringIds.loginText);
		loginButton.setVisibility(View.VISIBLE);
	}
	
	private void hideLoginButton() {
		// The button stays visible as a label with the logging-in text, no background and clicks
		// disabled.
		loginButton.setOnClickListener(null);
		loginButton.setBackgroundDrawable(null);
		loginButton.setText(ResourceIds.StringIds.loggingInText);
		loginButton.setVisibility(View.VISIBLE);
	}
	
	private boolean isAutoLoginEnabled() {
		NdLoginConfig loginConfig = AccountManager.getInstance().getSavedLoginConfig(getContext());
		return loginConfig != null && loginConfig.isAutoLogin();
	}
	
	private void startLogin() {
		PlatformFacade.getInstance().loginWithAccount(getContext(), true, "", NdLoginDirectorView.this);
	}

	public NdLoginDirectorView(Context context) {
		super(context);
	}
	
	public NdLoginDirectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.loginDirectorLayout, null);
	}

	@Override
	protected void onPrepare() {
		needsRefresh = false;
		needsReload = false;
		hasPanel = false;
		showTitle = true;
		useScrollView = true;
	}

	@Override
	protected void onViewCreated(View view) {
		loginButton = (Button)view.findViewById(ResourceIds.ViewIds.loginButton);
		loginButton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onLoad(boolean needRefresh, int flag) {
		// needRefresh is true on the first reload and may start auto-login; otherwise only the
		// button is set to match the shared login state.
		if (needRefresh) {
			if (!loginInProgress) {
				if (isAutoLoginEnabled()) {
					loginInProgress = true;
					hideLoginButton();
					scheduleSessionCheck();
				} else {
					showLoginButton();
				}
			} else {
				hideLoginButton();
			}
		} else {
			if (loginInProgress) {
				hideLoginButton();
			} else {
				showLoginButton();
			}
		}
	}

	@Override
	public void finishLoginProcess(int errCode) {
		loginInProgress = false;
		if (errCode == 0) {
			ControlCenterManager.setLoginState(true);
		}
		else {
			showLoginButton();
		}
	}

	@Override
	public void onLoginFailed() {
		resetLoginState();
	}

	@Override
	public void showLoading(boolean show) {
		// Replaces the base behaviour: visibleCount is untouched, only the shared login flag and
		// the button change.
		loginInProgress = show;
		if (show) {
			hideLoginButton();
		}
	}

	@Override
	public void onClick(View v) {
		ControlCenterManager.relogin(this);
	}
	
}
