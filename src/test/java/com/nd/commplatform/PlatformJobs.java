package com.nd.commplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.OnePiece.OnePieceActivity;
import belvivik.AnalyticsManager2;

import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.activity.SNSLoginActivity;
import com.nd.commplatform.request.ControlCenterManager;
import com.nd.commplatform.request.ResourceIds;
import com.nd.commplatform.request.ServiceConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.LoginCommands;
import standin.PlatformServer;

/**
 * What the platform job tests share: the stand-in server with the account "hero", the start activity,
 * the platform screens it starts, the log-in and the waits for answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformJobs {
	protected static final int APP = 100010;
	/** A closed port on this machine, for the servers a test does not start. */
	public static final String NOWHERE = "http://127.0.0.1:9/";
	protected final Application app = RuntimeEnvironment.getApplication();
	protected final NdCommplatform platform = NdCommplatform.getInstance();
	protected PlatformServer server;
	protected LoginCommands accounts;
	protected OnePieceActivity game;
	/** What the log-in listener heard last, or null. */
	protected Integer heard;
	protected final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	protected final NdMiscCallbackListener.OnLoginProcessListener listener = new NdMiscCallbackListener.OnLoginProcessListener() {
		public void finishLoginProcess(int code) {
			heard = code;
		}
	};

	/**
	 * Marks the tests that draw with native graphics (@GraphicsMode(NATIVE)): Maven runs them in a JVM of their own,
	 * since the engine's library loads into one sandbox of a JVM only.
	 */
	public interface Drawn {
	}

	/** Keeps the code and data of the last answer of a call. */
	protected static class Answer<T> extends NdCallbackListener<T> {
		Integer code;
		T value;

		public void callback(int code, T value) {
			this.code = code;
			this.value = value;
		}
	}

	@Before
	public void startGame() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		server = new PlatformServer("YOUR_APP_KEY");
		accounts = new LoginCommands(server);
		accounts.addAccount("hero", "secret", "英雄");
		addCommands();
		server.start();
		ServiceConstants.SERVICE_BASE_URL = server.getBaseUrl();
		AnalyticsManager2.API_BASE_URL = NOWHERE;
		game = Robolectric.buildActivity(OnePieceActivity.class).setup().get();
	}

	/** Adds the command groups and data the jobs of the test need, before the stand-in starts. */
	protected void addCommands() throws Exception {
	}

	@After
	public void stop() {
		closeScreens();
		platform.ndLogout(NdCommplatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG, game);
		platform.destory();
		server.stop();
	}

	protected void closeScreens() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			screens.get(i).pause().stop().destroy();
		}
		screens.clear();
	}

	/** Lets answers arrive; a platform screen that finished is destroyed, as the device does. */
	protected void idle() throws InterruptedException {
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

	protected void awaitHeard() throws InterruptedException {
		for (int i = 0; i < 300 && heard == null; i++) {
			idle();
		}
	}

	protected <T> Answer<T> await(Answer<T> answer) throws InterruptedException {
		for (int i = 0; i < 300 && answer.code == null; i++) {
			idle();
		}
		assertNotNull("answered", answer.code);
		return answer;
	}

	/** The platform screen started for this view, built and settled, or null when none started. */
	protected Activity startedScreen(int view) throws InterruptedException {
		for (int i = 0; i < 300 && shadowOf(app).peekNextStartedActivity() == null; i++) {
			idle();
		}
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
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
		}
		return null;
	}

	/** The texts the screen shows, once they hold this one (waits for it). */
	protected String shows(Activity screen, String text) throws InterruptedException {
		String shown = "";
		for (int i = 0; i < 300 && !shown.contains(text); i++) {
			idle();
			shown = texts(screen.getWindow().getDecorView());
		}
		assertTrue(shown, shown.contains(text));
		return shown;
	}

	/** Opens the screen of this view that was started, then closes the screens as the player does. */
	protected Activity openedAndClosed(int view) throws InterruptedException {
		Activity screen = startedScreen(view);
		assertNotNull("screen " + view, screen);
		closeScreens();
		return screen;
	}

	/** Logs in on the log-in page that ndLogin opens. */
	protected Activity logInOnThePage(String password) throws InterruptedException {
		platform.ndLogin(game, listener);
		return logInOn(startedScreen(1004), "hero", password);
	}

	protected Activity logInOn(Activity page, String user, String password) throws InterruptedException {
		assertNotNull("the log-in page opens", page);
		assertFalse(page.isFinishing());
		((EditText) page.findViewById(ResourceIds.ViewIds.user_name)).setText(user);
		((EditText) page.findViewById(ResourceIds.ViewIds.password)).setText(password);
		View login = page.findViewById(ResourceIds.ViewIds.login);
		login.performClick();
		for (int i = 0; i < 300 && heard == null && !login.isEnabled(); i++) {
			idle();
		}
		return page;
	}

	/** Logs the hero in on the log-in page, lets the log-in settle and closes the page. */
	protected void logIn() throws InterruptedException {
		logInOnThePage("secret");
		awaitHeard();
		assertEquals(Integer.valueOf(0), heard);
		assertTrue(platform.isLogined());
		for (int i = 0; i < 30; i++) {
			idle();
		}
		closeScreens();
	}

	/** Logs out and lets the log-out reach the stand-in. */
	protected void logOut(int how) throws InterruptedException {
		platform.ndLogout(how, game);
		for (int i = 0; i < 300 && accounts.getSessionUser() != null; i++) {
			idle();
		}
		heard = null;
	}

	/**
	 * Lays out and draws the screen as the player sees it (under @GraphicsMode(NATIVE)), keeps it as
	 * target/screens/NAME.png and hands it back.
	 */
	protected static Bitmap drawn(Activity screen, String name) throws IOException {
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return bitmap;
	}

	/** Whether the player sees the view: shown, with a size, inside its screen (under @GraphicsMode(NATIVE)). */
	protected static boolean seen(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		View screen = view.getRootView();
		return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
				&& at[0] + view.getWidth() <= screen.getWidth() && at[1] + view.getHeight() <= screen.getHeight();
	}

	/** The row of the list whose view textId shows this text, or null. */
	protected static View row(ListView list, int textId, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView shown = (TextView) list.getChildAt(i).findViewById(textId);
			if (shown != null && text.equals(shown.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The texts the view shows, each in brackets: "[a][b]". */
	protected static String texts(View view) {
		StringBuilder texts = new StringBuilder(view instanceof TextView && view.isShown() ? "[" + ((TextView) view).getText() + "]" : "");
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}
}
