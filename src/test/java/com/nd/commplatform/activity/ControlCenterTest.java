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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.nd.commplatform.PlatformJobs;
import com.nd.commplatform.request.ControlCenterManager;
import com.nd.commplatform.request.ServiceConstants;
import com.nd.commplatform.request.AccountHistoryFrame;
import com.nd.commplatform.request.ResourceIds;
import com.nd.commplatform.widget.NdTitleBar;

@RunWith(RobolectricTestRunner.class)
public class ControlCenterTest {
	private ActivityController<SNSControlCenterActivity> controller;

	@Before
	public void pointAtNowhere() {
		ServiceConstants.SERVICE_BASE_URL = PlatformJobs.NOWHERE;
	}

	@After
	public void closeHost() {
		controller.destroy();
	}

	private SNSControlCenterActivity open(int view) {
		// Views 1 to 5 are the roots of the bottom bar's tabs 0 to 4.
		ControlCenterManager.launchControlCenter(RuntimeEnvironment.getApplication(), view <= 5 ? view - 1 : -1, view, null);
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

	/**
	 * Every view ContentFactory makes, but those whose openers always hand them a bundle (109,
	 * 113, 203, 204, 1122, 3010) and the phone check, which needs a logged-in user (4003).
	 */
	private static final int[] VIEWS = { 1, 2, 3, 4, 5, 101, 102, 103, 104, 105, 106, 107, 108, 110,
			111, 112, 114, 115, 116, 117, 118, 120, 121, 122, 123, 124, 125, 126, 201, 202, 302, 601,
			602, 604, 605, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011, 1012, 1014, 1016, 1102,
			1106, 1107, 1108, 1109, 1110, 1111, 1112, 1113, 1114, 1115, 1116, 1117, 1118, 1119, 1120,
			1121, 1202, 1203, 1206, 1207, 1302, 1303, 3001, 3002, 3003, 3005, 3006, 3008, 3009, 4000,
			4001, 4002, 4005, 4006, 4007, 4008 };

	@Test
	public void openingAViewShowsItsPageInTheHost() {
		for (int view : VIEWS) {
			SNSControlCenterActivity activity = open(view);
			RelativeLayout content = (RelativeLayout) activity.findViewById(ResourceIds.ViewIds.panelContent);
			assertEquals("view " + view, 1, content.getChildCount());
			controller.destroy();
		}
		SNSControlCenterActivity activity = open(1015);
		RelativeLayout content = (RelativeLayout) activity.findViewById(ResourceIds.ViewIds.panelContent);
		assertTrue(content.getChildAt(0) instanceof AccountHistoryFrame);
		assertNotNull(content.findViewById(ResourceIds.ViewIds.account_list));
	}

	@Test
	public void backReturnsToThePageBefore() {
		SNSControlCenterActivity activity = open(602);
		ControlCenterManager.showView(1010, null);
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		assertEquals(activity.getString(ResourceIds.StringIds.passwordTitle), title(activity));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		assertEquals(activity.getString(ResourceIds.StringIds.rechargeTitle), title(activity));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
