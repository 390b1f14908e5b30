package com.nd.commplatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nd.OnePiece.OnePieceActivity;
import com.nd.commplatform.entry.NdAddFriendPermission;
import com.nd.commplatform.entry.NdNewAppVersionInfo;
import com.nd.commplatform.entry.NdSetEnum;
import com.nd.commplatform.request.ControlCenterManager;
import com.nd.commplatform.request.ResourceIds;
import com.nd.commplatform.versionupdate.ND2VersionUpdateService;
import com.nd.commplatform.widget.NdBottomBar;

import belvivik.ChannelIdReader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.MiscCommands;
import standin.UserCommands;

/**
 * The app centre, settings, phone binding, version update, channel and orientation jobs, through
 * NdCommplatform from the start activity, against the stand-in server.
 */
public class MiscJobsTest extends PlatformJobs {
	private static final String PHONE = "13800138000";
	private static final byte[] PACKAGE = "new version".getBytes();

	private MiscCommands misc;
	private final List<Object[]> answers = new ArrayList<Object[]>();

	@Override
	protected void addCommands() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		misc = new MiscCommands(server, accounts);
		new UserCommands(server, accounts);
	}

	@After
	public void stopMisc() {
		platform.ndSetShowPhoneBind(true);
		misc.stop();
	}

	private <T> NdCallbackListener<T> answer() {
		return new NdCallbackListener<T>() {
			public void callback(int code, T data) {
				answers.add(new Object[] { code, data });
			}
		};
	}

	/** The next answer a callback got: its code and data. */
	private Object[] awaitAnswer() throws InterruptedException {
		for (int i = 0; i < 300 && answers.isEmpty(); i++) {
			idle();
		}
		assertFalse("an answer arrives", answers.isEmpty());
		return answers.remove(0);
	}

	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView web = webView(((ViewGroup) view).getChildAt(i));
			if (web != null) {
				return web;
			}
		}
		return null;
	}

	private static String loadedUrl(View view) {
		return shadowOf(webView(view)).getLastLoadedUrl();
	}

	/** The address the app centre opened on this screen loads: one query, led by the session id. */
	private String appCentre(Activity screen) {
		String url = loadedUrl(screen.getWindow().getDecorView());
		assertEquals(url, url.indexOf('?'), url.lastIndexOf('?'));
		String sessionId = platform.getSessionId();
		assertTrue(url, url.contains("/?SessionId=" + (sessionId == null ? "" : sessionId) + "&"));
		return url;
	}

	private boolean hasBoundPhone() throws InterruptedException {
		platform.ndHasBindPhoneNumber(game, this.<Boolean> answer());
		Object[] bound = awaitAnswer();
		assertEquals(0, bound[0]);
		return (Boolean) bound[1];
	}

	@Test
	public void platformOpensTheAppCentreOrTheCommunityInTheSetOrientation() throws Exception {
		platform.ndSetScreenOrientation(NdCommplatform.SCREEN_ORIENTATION_LANDSCAPE);
		assertEquals(0, platform.ndEnterPlatform(0, game));
		Activity centre = openedAndClosed(4);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, centre.getRequestedOrientation());
		assertTrue(appCentre(centre).contains("&pt=android"));

		assertEquals(0, platform.ndEnterAppCenter(0, game, 5));
		assertTrue(appCentre(openedAndClosed(4)).contains("&id=5&pt=android"));

		logIn();
		assertNotNull(platform.getSessionId());
		assertEquals(0, platform.ndEnterPlatform(0, game));
		openedAndClosed(1); // the community
		assertEquals(0, platform.ndEnterAppCenter(0, game));
		assertTrue(appCentre(openedAndClosed(4)).contains("&uid=" + accounts.getSessionUser() + "&"));

		game = Robolectric.buildActivity(OnePieceActivity.class).setup().get(); // a new start reads the address list the first kept
		assertEquals(0, platform.ndEnterAppBBS(game, 0));
		String url = loadedUrl(openedAndClosed(601).getWindow().getDecorView());
		// the address list a stand-in of this JVM gave first stays for the JVM, as for a process
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/appcenter\\?SessionId=" + platform.getSessionId() + "&appID=" + APP));
	}

	@Test
	public void appCentreLinksWhoseLastValueIsEmptyStillDoTheirJob() throws Exception {
		assertEquals(0, platform.ndEnterAppCenter(0, game));
		WebView web = webView(startedScreen(4).getWindow().getDecorView());
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "ndaction://DownApp?url=http%3A%2F%2F127.0.0.1%2Fa.apk&name="));
		assertNotNull("the download is offered", ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(client.shouldOverrideUrlLoading(web, "ndaction://GoLeaderBoard?appID=" + APP + "&uin="));
		idle();
		assertEquals("the leader board", 108, ControlCenterManager.getCurrentView());
	}

	@Test
	public void settingsOpenTheirPagesOnceLoggedIn() throws Exception {
		assertEquals(-11, platform.ndEnterUserSetting(0, game));
		assertEquals(-11, platform.ndEnterSetting(NdSetEnum.MORE, game));
		logIn();
		assertEquals(0, platform.ndEnterUserSetting(0, game));
		openedAndClosed(101);
		int[] views = { 4006, 1114, 1107, 1016, 101, 1112, 1107, 101 };
		for (NdSetEnum setting : NdSetEnum.values()) {
			assertEquals(setting.name(), 0, platform.ndEnterSetting(setting, game));
			openedAndClosed(views[setting.ordinal()]);
		}
	}

	/** Opens the add-friend permission page through ndEnterSetting: its choices, once read. */
	private RadioGroup addFriendChoices() throws InterruptedException {
		assertEquals(0, platform.ndEnterSetting(NdSetEnum.SET_PERMISSIONS, game));
		RadioGroup choices = (RadioGroup) startedScreen(1016).findViewById(ResourceIds.id.mode_group);
		for (int i = 0; i < 300 && choices.getCheckedRadioButtonId() == -1; i++) {
			idle();
		}
		return choices;
	}

	/** Taps the page's submit button and waits for the answer. */
	private void submit(View button) throws InterruptedException {
		button.performClick();
		for (int i = 0; i < 300 && !button.isEnabled(); i++) {
			idle();
		}
		closeScreens();
	}

	@Test
	public void settingsSaveTheAddFriendPermissionAndChangeThePassword() throws Exception {
		logIn();
		RadioGroup choices = addFriendChoices();
		assertEquals(NdAddFriendPermission.FRIEND_PERMISSION_ADD_VALIDATION, choices.indexOfChild(choices.findViewById(choices.getCheckedRadioButtonId())));
		choices.getChildAt(NdAddFriendPermission.FRIEND_PERMISSION_ADD_DISABLE).performClick();
		submit(choices.getRootView().findViewById(ResourceIds.ViewIds.submit_button));
		choices = addFriendChoices();
		assertEquals(NdAddFriendPermission.FRIEND_PERMISSION_ADD_DISABLE, choices.indexOfChild(choices.findViewById(choices.getCheckedRadioButtonId())));
		closeScreens();

		assertEquals(0, platform.ndEnterSetting(NdSetEnum.PASS_MANAGE, game));
		Activity form = startedScreen(4006);
		((EditText) form.findViewById(ResourceIds.ViewIds.VIEW_PASSWORD_INPUT)).setText("newsecret");
		((EditText) form.findViewById(ResourceIds.ViewIds.VIEW_CONFIRM_INPUT)).setText("newsecret");
		submit(form.findViewById(ResourceIds.ViewIds.VIEW_PASSWORD_SUBMIT_BUTTON));
		logOut(NdCommplatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG);
		logInOnThePage("newsecret");
		awaitHeard();
		assertEquals("the new password logs in", Integer.valueOf(0), heard);
	}

	@Test
	public void theSmsCodeSentToThePhoneBindsItAndTheBoundPhonePageShowsIt() throws Exception {
		logIn();
		assertFalse(hasBoundPhone());
		platform.ndSendBindSMSCode(PHONE, game, answer());
		assertEquals(0, awaitAnswer()[0]);
		String code = misc.smsTo(PHONE);
		assertNotNull("the SMS is sent", code);

		platform.ndBindPhoneNumber(code + "0", PHONE, game, this.<String> answer());
		assertEquals(60003, awaitAnswer()[0]);
		assertFalse(hasBoundPhone());

		platform.ndBindPhoneNumber(code, PHONE, game, this.<String> answer());
		assertEquals(0, awaitAnswer()[0]);
		assertEquals(PHONE, misc.boundPhone(accounts.getSessionUser()));
		assertTrue(hasBoundPhone());
		assertEquals(0, platform.ndEnterBindPhoneNumber(0, "", game));
		assertEquals(PHONE, ((TextView) startedScreen(4000).findViewById(ResourceIds.ViewIds.confirm_account)).getText().toString());
	}

	@Test
	public void bindScreensFollowTheBindStateAndThePromptSetting() throws Exception {
		misc.setBindCheck(true);
		platform.ndSetShowPhoneBind(false);
		logIn();
		assertNull("no bind prompt", startedScreen(4008));
		assertFalse(hasBoundPhone());
		assertEquals(0, platform.ndEnterBindPhoneNumber(1, "", game));
		openedAndClosed(4001); // the number entry
		assertEquals(0, platform.ndEnterBindPhoneNumber(0, "", game));
		openedAndClosed(4008); // the unbound phone's page

		logOut(NdCommplatform.LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG);
		platform.ndSetShowPhoneBind(true);
		platform.ndLogin(game, listener);
		assertNotNull("the bind prompt", startedScreen(4008));
		assertNull(heard);
	}

	@Test
	public void versionCheckAnswersTheNewerVersionOnly() throws Exception {
		misc.publishVersion(app.getPackageName(), "2", 2, "海贼", PACKAGE);
		platform.ndCheckVersionUpdate(game, this.<NdNewAppVersionInfo> answer());
		Object[] checked = awaitAnswer();
		assertEquals(0, checked[0]);
		NdNewAppVersionInfo info = (NdNewAppVersionInfo) checked[1];
		assertEquals("2", info.getNewVersion());
		assertEquals(2, info.getUpdateType());
		assertEquals(PACKAGE.length, info.getSoftSize());
		assertTrue(info.getNewVersionUrl().startsWith("http://127.0.0.1:"));

		for (String older : new String[] { "1", "0.5" }) { // the installed version, then an older one
			misc.publishVersion(app.getPackageName(), older, 2, "海贼", PACKAGE);
			platform.ndAppVersionUpdate(game, this.<Integer> answer());
			assertEquals(older, NdCommplatform.UPDATESTATUS_NONE, awaitAnswer()[1]);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Runs the download service ndAppVersionUpdate started, then taps the notification it leaves:
	 * answers that notification's text and the install the tap starts, or null.
	 */
	private Object[] downloadTheUpdate() throws Exception {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ND2VersionUpdateService.class.getName(), started.getComponent().getClassName());
		ND2VersionUpdateService service = Robolectric.buildService(ND2VersionUpdateService.class, started).create()
				.startCommand(0, 1).get();
		for (int i = 0; i < 300 && !shadowOf(service).isStoppedBySelf(); i++) {
			idle();
		}
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(manager).getAllNotifications().get(0);
		notice.contentIntent.send();
		idle();
		assertTrue("the tap reaches the notice receiver", ND2VersionUpdateService.pendingDownloads.isEmpty());
		return new Object[] { shadowOf(notice).getContentText(), shadowOf(app).getNextStartedActivity() };
	}

	@Test
	public void optionalUpdateMayBeDeclinedOrDownloadedAndInstalled() throws Exception {
		misc.publishVersion(app.getPackageName(), "2", 2, "海贼", PACKAGE);
		platform.ndAppVersionUpdate(game, this.<Integer> answer());
		for (int i = 0; i < 300 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			idle();
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(NdCommplatform.UPDATESTATUS_CANCEL_UPDATE, awaitAnswer()[1]);

		ShadowAlertDialog.reset();
		platform.ndAppVersionUpdate(game, this.<Integer> answer());
		for (int i = 0; i < 300 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			idle();
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(NdCommplatform.UPDATESTATUS_RECOMMEND_LOADING, awaitAnswer()[1]);
		Intent install = (Intent) downloadTheUpdate()[1];
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertArrayEquals(PACKAGE, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void forcedUpdateCannotBeDeclinedAndAFailedDownloadInstallsNothing() throws Exception {
		misc.publishVersion(app.getPackageName(), "3", 1, "海贼", PACKAGE);
		platform.ndAppVersionUpdate(game, this.<Integer> answer());
		for (int i = 0; i < 300 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			idle();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertFalse("a touch outside cannot close it", shadowOf(dialog).isCancelable());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isShowing());

		misc.withdrawPackages();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(NdCommplatform.UPDATESTATUS_FORCES_LOADING, awaitAnswer()[1]);
		Object[] tapped = downloadTheUpdate();
		assertEquals(game.getString(ResourceIds.StringIds.download_failed), tapped[0]);
		assertNull("no install", tapped[1]);
	}

	/** The log-in page's list of saved accounts, with the button that clears them or null. */
	private Object clearAccountsButton() throws Exception {
		platform.ndLogin(game, listener);
		startedScreen(1004).findViewById(ResourceIds.ViewIds.account_list).performClick();
		idle();
		View clear = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL);
		closeScreens();
		return clear != null && clear.getVisibility() == View.VISIBLE ? clear : null;
	}

	@Test
	public void debugModeOffersToClearTheSavedAccounts() throws Exception {
		logIn();
		logOut(1);
		assertNull(clearAccountsButton());
		platform.ndSetDebugMode(1);
		assertNotNull(clearAccountsButton());
		platform.ndSetDebugMode(0);
	}

	@Test
	public void channelIsSentWithTheDeviceRegistration() throws Exception {
		FileOutputStream saved = game.openFileOutput("channel.ini", 0);
		saved.write("7".getBytes());
		saved.close();
		platform.ndSendChannel(game, answer());
		assertEquals(0, awaitAnswer()[0]);
		assertEquals(ChannelIdReader.fetchChannel(game), misc.getChannel());
	}

	@Test
	public void controlCentreFollowsTheModuleSwitchesAndCountsTheNewApps() throws Exception {
		misc.switchModule(APP, 1, false);
		misc.addApp();
		logIn();
		assertEquals(0, platform.ndEnterPlatform(0, game));
		Activity centre = startedScreen(1);
		for (int i = 0; i < 300 && centre.findViewById(ResourceIds.ViewIds.rankButton).isEnabled(); i++) {
			idle(); // the module switches come from the stand-in
		}
		assertFalse("leaderboards off", centre.findViewById(ResourceIds.ViewIds.rankButton).isEnabled());
		assertTrue(centre.findViewById(ResourceIds.ViewIds.achievementButton).isEnabled());

		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS); // the panel asks for new apps after 8 seconds
		TextView badge = NdBottomBar.getTab3Badge((NdBottomBar) centre.findViewById(ResourceIds.ViewIds.panelBottomBar));
		for (int i = 0; i < 300 && badge.length() == 0; i++) {
			idle();
		}
		assertEquals("1", badge.getText().toString());
	}
}
