package com.nd.commplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.nd.OnePiece.OnePieceActivity;
import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.activity.SNSLoginActivity;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdLoginStatus;
import com.nd.commplatform.entry.NdMyUserInfo;
import com.nd.commplatform.request.ControlCenterManager;
import com.nd.commplatform.request.ResourceIds;
import com.nd.commplatform.request.SdkSettings;
import com.nd.commplatform.request.ServiceConstants;
import com.nd.commplatform.service.NdNewMessageNotification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.LoginCommands;
import standin.PlatformServer;

/** The log-in jobs, through NdCommplatform from the start activity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NdCommplatform platform = NdCommplatform.getInstance();
	private PlatformServer server;
	private LoginCommands accounts;
	private OnePieceActivity game;
	private Integer heard;
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	private final NdMiscCallbackListener.OnLoginProcessListener listener = new NdMiscCallbackListener.OnLoginProcessListener() {
		public void finishLoginProcess(int code) {
			heard = code;
		}
	};

	@Before
	public void startGame() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		server = new PlatformServer("YOUR_APP_KEY");
		accounts = new LoginCommands(server);
		accounts.addAccount("hero", "secret", "英雄");
		server.start();
		ServiceConstants.SERVICE_BASE_URL = server.getBaseUrl();
		game = Robolectric.buildActivity(OnePieceActivity.class).setup().get();
	}

	@After
	public void stop() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (!screens.get(i).get().isFinishing()) {
				screens.get(i).pause().stop().destroy();
			}
		}
		platform.ndLogout(NdCommplatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG, game);
		platform.destory();
		server.stop();
	}

	/** Lets answers arrive; a platform screen that finished is destroyed, as the device does. */
	private void idle() throws InterruptedException {
		Thread.sleep(10);
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext();) {
			ActivityController<? extends Activity> screen = it.next();
			if (screen.get().isFinishing()) {
				screen.pause().stop().destroy();
				it.remove();
			}
		}
	}

	private void awaitHeard() throws InterruptedException {
		for (int i = 0; i < 300 && heard == null; i++) {
			idle();
		}
	}

	/** The platform screen started last, built and settled, or null when none started. */
	private Activity startedScreen(int view) throws InterruptedException {
		Intent started = shadowOf(app).getNextStartedActivity();
		for (int i = 0; started != null && i < 10; i++) {
			if (started.getIntExtra(ControlCenterManager.EXTRA_VIEW, 0) == view) {
				Class<? extends Activity> type = started.getComponent().getClassName().equals(SNSLoginActivity.class.getName())
						? SNSLoginActivity.class : SNSControlCenterActivity.class;
				ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, started).setup();
				screens.add(screen);
				for (int j = 0; j < 30; j++) {
					idle();
				}
				return screen.get();
			}
			started = shadowOf(app).getNextStartedActivity();
		}
		return null;
	}

	/** Logs in on the log-in page that ndLogin opens. */
	private Activity logInOnThePage(String password) throws InterruptedException {
		platform.ndLogin(game, listener);
		return logInOn(startedScreen(1004), password);
	}

	private Activity logInOn(Activity page, String password) throws InterruptedException {
		assertNotNull("the log-in page opens", page);
		((EditText) page.findViewById(ResourceIds.ViewIds.user_name)).setText("hero");
		((EditText) page.findViewById(ResourceIds.ViewIds.password)).setText(password);
		View login = page.findViewById(ResourceIds.ViewIds.login);
		login.performClick();
		for (int i = 0; i < 300 && heard == null && !login.isEnabled(); i++) {
			idle();
		}
		return page;
	}

	@Test
	public void initialKeepsTheGamesAppAndAnswersItsStatus() {
		assertEquals(100010, platform.getAppId());
		assertEquals(-5, platform.initial(0, new NdAppInfo()));
		assertFalse(platform.isAutoLogin(game));
		assertFalse(platform.isLogined());
		assertEquals(NdLoginStatus.NotLogin, platform.ndGetLoginStatus());
	}

	@Test
	public void accountAndPasswordLogInOnTheLogInPage() throws Exception {
		logInOnThePage("secret");
		assertEquals(Integer.valueOf(0), heard);
		assertTrue(platform.isLogined());
		assertEquals(NdLoginStatus.AccountLogin, platform.ndGetLoginStatus());
		assertEquals(accounts.getSessionUser(), platform.getLoginUin());
		assertEquals("英雄", platform.getLoginNickName());
		assertEquals(SdkSettings.sessionId, platform.getSessionId());
		NdMyUserInfo me = platform.ndGetMyInfo();
		assertEquals("英雄", me.getNdMyBaseInfo().getNickName());
		assertEquals(NdNewMessageNotification.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		platform.destory();
		assertEquals(NdNewMessageNotification.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordIsToldAndLogsNobodyIn() throws Exception {
		Activity page = logInOnThePage("guess");
		assertNull(heard);
		assertFalse(platform.isLogined());
		assertEquals(page.getString(ResourceIds.string.error_104), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) page.findViewById(ResourceIds.ViewIds.password)).getText().toString());
		assertFalse(page.isFinishing());
	}

	@Test
	public void savedAccountLogsInByItselfUntilLogOutResetsIt() throws Exception {
		logInOnThePage("secret");
		platform.ndLogout(NdCommplatform.LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG, game);
		assertFalse(platform.isLogined());
		assertTrue(platform.isAutoLogin(game));
		for (int i = 0; i < 300 && accounts.getSessionUser() != null; i++) {
			idle();
		}

		heard = null;
		platform.ndLogin(game, listener);
		awaitHeard();
		assertEquals(Integer.valueOf(0), heard);
		assertTrue(platform.isLogined());
		assertNull("no log-in page", startedScreen(1004));

		platform.ndLogout(NdCommplatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG, game);
		assertFalse(platform.isAutoLogin(game));
		platform.ndLogin(game, listener);
		assertNotNull(startedScreen(1004));
	}

	@Test
	public void deviceWithNoAccountLogsInAsGuestWhoCannotManageAccounts() throws Exception {
		platform.ndLoginEx(game, listener);
		awaitHeard();
		assertEquals(Integer.valueOf(-30), heard);
		assertEquals(NdLoginStatus.GuestLogin, platform.ndGetLoginStatus());
		assertFalse(platform.isLogined());
		assertEquals(accounts.getSessionUser(), platform.getLoginUin());

		assertEquals(-11, platform.ndEnterAccountManage(game, listener));
		assertEquals(0, platform.ndGuestRegist(game, "", listener));
		assertNotNull("the guest's registration form", startedScreen(1014));
	}

	@Test
	public void switchAccountAndAccountManagement() throws Exception {
		platform.ndEnterAccountManage(game, listener);
		logInOn(startedScreen(1004), "secret");
		assertEquals(Integer.valueOf(0), heard);
		platform.ndEnterAccountManage(game, listener);
		assertNotNull("logged in: the account page", startedScreen(1015));

		platform.ndSwitchAccount(game, listener);
		assertFalse(platform.isLogined());
		assertFalse(platform.isAutoLogin(game));
		assertNotNull(startedScreen(1004));
	}

	@Test
	public void sessionTheServerEndsReachesTheGame() throws Exception {
		logInOnThePage("secret");
		final boolean[] told = new boolean[1];
		platform.setOnSessionInvalidListener(new NdMiscCallbackListener.OnSessionInvalidListener() {
			public void onSessionInvalid() {
				told[0] = true;
			}
		});
		server.expireSession();
		platform.ndGetMyInfoDetail(game, new NdCallbackListener<com.nd.commplatform.entry.NdMyUserInfoDetail>() {
			public void callback(int code, com.nd.commplatform.entry.NdMyUserInfoDetail info) {
			}
		});
		for (int i = 0; i < 300 && !told[0]; i++) {
			idle();
		}
		assertTrue(told[0]);
	}
}
