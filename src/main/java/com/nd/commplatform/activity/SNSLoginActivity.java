package com.nd.commplatform.activity;

import com.nd.commplatform.request.AccountManager;
import com.nd.commplatform.request.ControlCenterManager;

/**
 * Hosts the log-in pages. Unless intent_control_center asks it to finish directly, a log-in that
 * succeeded goes on to the control center's first tab.
 */
public class SNSLoginActivity extends SNSControlCenterActivity {
	@Override
	protected void onDestroy() {
		boolean handOver = isFinishing()
				&& !getIntent().getBooleanExtra(ControlCenterManager.EXTRA_CONTROL_CENTER, false)
				&& AccountManager.getInstance().isLoggedIn();
		super.onDestroy();
		if (handOver) {
			ControlCenterManager.launchControlCenter(getApplicationContext(), 0, 1, null);
		}
	}
}
