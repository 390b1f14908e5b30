package com.nd.commplatform.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.nd.commplatform.request.ControlCenterHost;
import com.nd.commplatform.request.ControlCenterManager;
import com.nd.commplatform.request.PayUrls;
import com.nd.commplatform.request.ResourceIds;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdPlatformPanelHelper;

/**
 * Hosts the platform's screens: the panel, and a ControlCenterHost with one stack per bottom-bar
 * tab (tab n opens view n + 1), opening the tab or view the intent names.
 */
public class SNSControlCenterActivity extends Activity {
	private static final int[] ORIENTATIONS = { ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
			ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR };

	protected NdPlatformPanelHelper panelHelper;
	protected ControlCenterHost host;
	/** The screens this one opened over (the log-in over the control center); they get the host back. */
	private Activity previous;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResourceIds.init(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (PayUrls.logLevel >= 0 && PayUrls.logLevel < ORIENTATIONS.length) {
			setRequestedOrientation(ORIENTATIONS[PayUrls.logLevel]);
		}
		panelHelper = new NdPlatformPanelHelper();
		panelHelper.attach(this);
		setContentView(panelHelper.getRootView());
		host = new ControlCenterHost(this, panelHelper);
		for (int tab = 0; tab < 5; tab++) {
			host.registerTab(tab, tab + 1);
		}
		previous = ControlCenterManager.getActivity();
		ControlCenterManager.setController(host);
		showIntentView(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showIntentView(intent);
	}

	private void showIntentView(Intent intent) {
		host.showView(intent.getIntExtra(ControlCenterManager.EXTRA_CATEGORY, -1),
				intent.getIntExtra(ControlCenterManager.EXTRA_VIEW, -1));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NdFrameInnerContent content = host.getCurrentContent();
			if (content == null || !content.onKeyDown(keyCode, event)) {
				host.goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		host.onConfigChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		NdFrameInnerContent content = host.getCurrentContent();
		if (content != null) {
			content.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		panelHelper.destroy();
		if (ControlCenterManager.getActivity() == this) {
			if (previous instanceof SNSControlCenterActivity && !previous.isFinishing()) {
				ControlCenterManager.setController(((SNSControlCenterActivity) previous).host);
			} else {
				ControlCenterManager.setController(null);
				if (PayUrls.platformBackgroundListener != null) {
					PayUrls.platformBackgroundListener.onPlatformBackground();
				}
			}
		}
		super.onDestroy();
	}
}
