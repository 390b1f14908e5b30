package com.nd.commplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdLoginStatus;
import com.nd.commplatform.entry.NdMyUserInfo;
import com.nd.commplatform.request.ControlCenterManager;
import com.nd.commplatform.request.ResourceIds;
import com.nd.commplatform.request.SdkSettings;
import com.nd.commplatform.service.NdNewMessageNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MiscCommands;

/** The log-in jobs, through NdCommplatform from the start activity, against the stand-in server. */
public class LoginJobsTest extends PlatformJobs {
	private MiscCommands misc;

	@Override
	protected void addCommands() throws Exception {
		misc = new MiscCommands(server, accounts);
		accounts.setAppName("航海王");
		accounts.addAccount("zoro", "santoryu", "索隆");
	}

	@After
	public void stopMisc() {
		misc.stop();
	}

	private void back(Activity screen) throws InterruptedException {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		for (int i = 0; i < 30; i++) {
			idle();
		}
	}

	@Test
	public void initialKeepsTheGamesAppAndAnswersItsStatus() throws InterruptedException {
		assertEquals(100010, platform.getAppId());
		for (int i = 0; i < 300 && platform.getAppName() == null; i++) {
			idle();
		}
		assertEquals("the name the server gives", "航海王", platform.getAppName());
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
		logOut(NdCommplatform.LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG);
		assertFalse(platform.isLogined());
		assertTrue(platform.isAutoLogin(game));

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

	/** The row of the account page that shows this account, or null. */
	private static View accountRow(Activity page, String name) {
		return row((ListView) page.findViewById(ResourceIds.ViewIds.account_list), ResourceIds.ViewIds.account_item_name, name);
	}

	@Test
	@Category(Drawn.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w640dp-h360dp-land-mdpi")
	public void switchAccountAndAccountManagement() throws Exception {
		accounts.addAccount("rival", "secret", "对手");
		platform.ndEnterAccountManage(game, listener);
		logInOn(startedScreen(1004), "hero", "secret");
		assertEquals(Integer.valueOf(0), heard);
		String hero = accounts.getSessionUser();
		platform.ndEnterAccountManage(game, listener);
		assertNotNull("logged in: the account page", startedScreen(1015));
		closeScreens();

		platform.ndSwitchAccount(game, listener);
		assertFalse(platform.isLogined());
		assertFalse(platform.isAutoLogin(game));
		heard = null;
		logInOn(startedScreen(1004), "rival", "secret");
		awaitHeard();
		assertEquals(Integer.valueOf(0), heard);
		closeScreens();

		platform.ndEnterAccountManage(game, listener);
		Activity manage = startedScreen(1015);
		drawn(manage, "account-page");
		assertTrue("both accounts", seen(accountRow(manage, "rival")) && seen(accountRow(manage, "hero")));
		assertTrue("the other account's log-in", seen(accountRow(manage, "hero").findViewById(ResourceIds.ViewIds.account_item_login)));
		manage.findViewById(ResourceIds.ViewIds.edit_button).performClick();
		idle();
		assertTrue("edit mode: both names", seen(accountRow(manage, "rival").findViewById(ResourceIds.ViewIds.account_item_name))
				&& seen(accountRow(manage, "hero").findViewById(ResourceIds.ViewIds.account_item_name)));
		accountRow(manage, "hero").findViewById(ResourceIds.ViewIds.account_item_header).performClick();
		assertTrue("its delete", seen(accountRow(manage, "hero").findViewById(ResourceIds.ViewIds.account_item_delete)));
		manage.findViewById(ResourceIds.ViewIds.edit_button).performClick();
		idle();
		accountRow(manage, "hero").findViewById(ResourceIds.ViewIds.account_item_login).performClick();
		for (int i = 0; i < 300 && !hero.equals(accounts.getSessionUser()); i++) {
			idle();
		}
		assertEquals("logged in again as the hero", hero, accounts.getSessionUser());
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

	@Test
	public void bindPageShowsDuringATypedLogInThatThenFinishes() throws Exception {
		misc.setBindCheck(true);
		platform.ndSetShowPhoneBind(true);
		platform.ndLogin(game, listener);
		Activity page = startedScreen(1004);
		((EditText) page.findViewById(ResourceIds.ViewIds.user_name)).setText("hero");
		((EditText) page.findViewById(ResourceIds.ViewIds.password)).setText("secret");
		page.findViewById(ResourceIds.ViewIds.login).performClick();
		for (int i = 0; i < 300 && ControlCenterManager.getCurrentView() != 4008; i++) {
			idle();
		}
		assertEquals("the unbound phone's page", 4008, ControlCenterManager.getCurrentView());
		assertNull(heard);
		back(page);
		assertEquals(1004, ControlCenterManager.getCurrentView());
		back(page);
		assertTrue(page.isFinishing());
		assertEquals(Integer.valueOf(0), heard);
	}

	@Test
	public void logInAfterSwitchAccountInTheUserCentreReachesTheGame() throws Exception {
		logInOnThePage("secret");
		heard = null;
		closeScreens();
		platform.ndEnterPlatform(0, game);
		startedScreen(1).findViewById(ResourceIds.ViewIds.switchAccountButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		logInOn(startedScreen(1004), "zoro", "santoryu");
		awaitHeard();
		assertEquals(Integer.valueOf(0), heard);
		assertEquals("索隆", platform.getLoginNickName());
	}
}
