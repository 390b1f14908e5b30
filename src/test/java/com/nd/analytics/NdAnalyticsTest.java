package com.nd.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import belvivik.AnalyticsManager2;
import com.nd.commplatform.PlatformJobs;
import com.nd.commplatform.request.ServiceConstants;

import com.nd.OnePiece.OnePieceActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StatisticsServer;

@RunWith(RobolectricTestRunner.class)
public class NdAnalyticsTest {
    static final String CONFIG = "{'PostFunction':1,'PostException':1,'PostUseLong':1,'SendConfig':1,"
            + "'SendValue':2,'CustomConfig':'level=3','Records':[{'FunctionId':'login','StatType':1},"
            + "{'FunctionId':'buy','StatType':0}]}";

    StatisticsServer server;
    Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new StatisticsServer(OnePieceActivity.ANALYTICS_APP_ID, OnePieceActivity.ANALYTICS_APP_KEY,
                new JSONObject(CONFIG).toString());
        AnalyticsManager2.API_BASE_URL = server.getBaseUrl();
        ServiceConstants.SERVICE_BASE_URL = PlatformJobs.NOWHERE;
    }

    @After
    public void stopServer() {
        NdAnalytics.release();
        Thread.setDefaultUncaughtExceptionHandler(null);
        server.stop();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Starts the activity and waits until its initialize has sent Act 4. */
    ActivityController<OnePieceActivity> launch() throws Exception {
        final int sessionsBefore = server.contents(4).size();
        ActivityController<OnePieceActivity> controller = Robolectric.buildActivity(OnePieceActivity.class).setup();
        await(() -> server.contents(4).size() > sessionsBefore);
        return controller;
    }

    /** Launches once to fetch the config, then again so the config is in force from initialize on. */
    ActivityController<OnePieceActivity> launchConfigured() throws Exception {
        launch();
        await(() -> context.getSharedPreferences("nd_91analytics_option", 0).contains("UpateConfig"));
        return launch();
    }

    JSONArray records(int act, int index) throws Exception {
        return new JSONObject(server.contents(act).get(index)).getJSONArray("Records");
    }

    List<String> rows(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("91analytics_0515.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery(sql, null);
        List<String> rows = new ArrayList<String>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0) + ":" + cursor.getInt(1));
        }
        cursor.close();
        db.close();
        return rows;
    }

    @Test
    public void initializeFetchesConfigAndSendsSessionReport() throws Exception {
        launch();
        JSONObject appInfo = new JSONObject(server.received.get(0).content);
        assertEquals(1, server.received.get(0).act);
        assertEquals("1.0", appInfo.getString("AppVersion"));
        assertFalse(appInfo.getString("IMEI").isEmpty());
        await(() -> "level=3".equals(
                context.getSharedPreferences("nd_91analytics_option", 0).getString("CustomConfig", null)));
        assertEquals("100", new JSONObject(server.contents(4).get(0)).getString("Channel"));
    }

    @Test
    public void sessionsResumeWithinTheWindowAndUploadAtNextInitialize() throws Exception {
        ActivityController<OnePieceActivity> game = launchConfigured();
        NdAnalytics.setContinuousSessionMillis(5000);
        game.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        game.resume().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        game.resume().pause();
        launch();
        JSONArray sessions = records(4, server.contents(4).size() - 1);
        assertEquals(2, sessions.length());
        JSONObject first = sessions.getJSONObject(0);
        assertTrue(first.getLong("EndTime") - first.getLong("BeginTime") >= 3000);
    }

    @Test
    public void eventsAreStoredAndUploadedByCount() throws Exception {
        ActivityController<OnePieceActivity> game = launchConfigured();
        OnePieceActivity activity = game.get();
        NdAnalytics.onEvent(activity, "login");
        NdAnalytics.onEvent(activity, "buy", "gold");
        await(() -> server.contents(2).size() == 1);
        JSONArray events = records(2, 0);
        assertEquals("login", events.getJSONObject(0).getString("FunctionId"));
        assertEquals("gold", events.getJSONObject(1).getString("Label"));
        for (String bad : new String[] {"", "123456789012345678901234567890123456789012345678901"}) {
            try {
                NdAnalytics.onEvent(activity, bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void eventsUploadByInterval() throws Exception {
        server.config = new JSONObject(CONFIG).put("SendConfig", 2).put("SendValue", 1).toString();
        OnePieceActivity activity = launchConfigured().get();
        NdAnalytics.onEvent(activity, "login");
        await(() -> server.contents(2).size() == 1);
        NdAnalytics.onEvent(activity, "buy");
        await(() -> rows("SELECT id, frequency FROM tab_event").contains("buy:1"));
        assertEquals(1, server.contents(2).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await(() -> server.contents(2).size() == 2);
        assertEquals("buy", records(2, 1).getJSONObject(0).getString("FunctionId"));
    }

    @Test
    public void onlyListedEventsAreStoredAndAccumulativeOnesCountUpUntilSendValue() throws Exception {
        OnePieceActivity activity = launchConfigured().get();
        NdAnalytics.onEvent(activity, "unlisted");
        for (int i = 0; i < 3; i++) {
            NdAnalytics.onEvent(activity, "login");
        }
        await(() -> rows("SELECT id, frequency FROM tab_event").contains("login:3"));
        assertEquals(1, rows("SELECT id, frequency FROM tab_event").size());
        assertTrue(server.contents(2).isEmpty());
        NdAnalytics.onEvent(activity, "buy");
        await(() -> server.contents(2).size() == 1);
        assertEquals(2, records(2, 0).length());
        assertEquals(3, records(2, 0).getJSONObject(0).getInt("OptionTimes"));
        await(() -> rows("SELECT id, frequency FROM tab_event").isEmpty());
    }

    @Test
    public void refusedUploadKeepsRowsForTheNextTry() throws Exception {
        OnePieceActivity activity = launchConfigured().get();
        server.appKey = "other";
        NdAnalytics.onEvent(activity, "login");
        NdAnalytics.onEvent(activity, "buy");
        await(() -> server.received.get(server.received.size() - 1).act == 2);
        server.appKey = OnePieceActivity.ANALYTICS_APP_KEY;
        NdAnalytics.onEvent(activity, "login");
        await(() -> server.contents(2).size() == 1);
        assertEquals(2, records(2, 0).length());
        assertEquals(2, records(2, 0).getJSONObject(0).getInt("OptionTimes"));
    }

    @Test
    public void crashIsStoredUploadedAtNextInitializeAndPassedOn() throws Exception {
        final List<Throwable> passedOn = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
        launchConfigured();
        Thread game = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        game.start();
        game.join();
        assertEquals("boom", passedOn.get(0).getMessage());
        launch();
        await(() -> server.contents(3).size() == 1);
        assertTrue(records(3, 0).getJSONObject(0).getString("Log").contains("IllegalStateException: boom"));
    }

    @Test
    public void getChannelAnswersTheShippedChannel() throws Exception {
        assertEquals("100", NdAnalytics.getChannel(context));
        assertEquals("100", new java.util.Scanner(context.openFileInput("channel.ini")).next());
    }

    @Test
    public void delegateHearsConfigAndReleaseStopsTheWorker() throws Exception {
        Thread.UncaughtExceptionHandler previous = (thread, ex) -> { };
        Thread.setDefaultUncaughtExceptionHandler(previous);
        final List<NdAnalyticsCustomConfig> heard = new ArrayList<NdAnalyticsCustomConfig>();
        NdAnalyticsSettings settings = new NdAnalyticsSettings();
        settings.setAppId(OnePieceActivity.ANALYTICS_APP_ID);
        settings.setAppKey(OnePieceActivity.ANALYTICS_APP_KEY);
        NdAnalytics.initialize(context, settings, new NdAnalyticsDelegate() {
            @Override
            public void onConfirmUserConfig(RESULT_CODE code, NdAnalyticsCustomConfig cfg) {
                assertSame(RESULT_CODE.RESULT_SUCCESS, code);
                heard.add(cfg);
            }
        });
        await(() -> heard.size() == 1);
        assertEquals("level=3", heard.get(0).getConfig());
        assertEquals("V1.1", NdAnalytics.getVersion());
        NdAnalytics.release();
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("91Analytics[thread]")));
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void nullCustomConfigStaysUnset() throws Exception {
        server.config = "{\"CustomConfig\":null}";
        final List<NdAnalyticsCustomConfig> heard = new ArrayList<NdAnalyticsCustomConfig>();
        NdAnalyticsSettings settings = new NdAnalyticsSettings();
        settings.setAppId(OnePieceActivity.ANALYTICS_APP_ID);
        settings.setAppKey(OnePieceActivity.ANALYTICS_APP_KEY);
        NdAnalytics.initialize(context, settings, new NdAnalyticsDelegate() {
            @Override
            public void onConfirmUserConfig(RESULT_CODE code, NdAnalyticsCustomConfig cfg) {
                heard.add(cfg);
            }
        });
        await(() -> heard.size() == 1);
        assertEquals("", heard.get(0).getConfig());
        assertSame(NdAnalyticsCustomConfig.CONFIG_STATUS.NULL, heard.get(0).getStatus());
    }
}
