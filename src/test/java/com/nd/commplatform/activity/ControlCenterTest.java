package com.nd.commplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.nd.commplatform.request.ControlCenterManager;
import com.nd.commplatform.request.AccountHistoryFrame;
import com.nd.commplatform.request.ResourceIds;
import com.nd.commplatform.widget.NdTitleBar;

@RunWith(RobolectricTestRunner.class)
public class ControlCenterTest {
	private ActivityController<SNSControlCenterActivity> controller;

	@After
	public void closeHost() {
		controller.destroy();
	}

	private SNSControlCenterActivity open(int view) {
		ControlCenterManager.launchControlCenter(RuntimeEnvironment.getApplication(), -1, view, null);
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SNSControlCenterActivity.class.getName(), started.getComponent().getClassName());
		controller = Robolectric.buildActivity(SNSControlCenterActivity.class, started).setup();
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		return controller.get();
	}

	private String title(SNSControlCenterActivity activity) {
		NdTitleBar bar = (NdTitleBar) activity.findViewById(ResourceIds.ViewIds.panelTitleBar);
		return ((TextView) bar.findViewById(ResourceIds.ViewIds.titleBarTitle)).getText().toString();
	}

	@Test
	public void openingAViewShowsItsPageInTheHost() {
		SNSControlCenterActivity activity = open(1015);
		RelativeLayout content = (RelativeLayout) activity.findViewById(ResourceIds.ViewIds.panelContent);
		assertTrue(content.getChildAt(0) instanceof AccountHistoryFrame);
		assertNotNull(content.findViewById(ResourceIds.ViewIds.account_list));
	}

	@Test
	public void backReturnsToThePageBefore() {
		SNSControlCenterActivity activity = open(602);
		ControlCenterManager.hideView(1010, null);
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		assertEquals(activity.getString(ResourceIds.StringIds.passwordTitle), title(activity));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		assertEquals(activity.getString(ResourceIds.StringIds.rechargeTitle), title(activity));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
