/*
 * Stand-in for the device: starts the game's launcher activity under Robolectric, with the engine
 * stand-in loaded and the analytics and the platform pointed at their stand-in servers, and prints
 * what the start set going. Run it with the README's start command; the test command leaves it out.
 */
package com.nd.OnePiece;

import android.app.Activity;

import com.IxteBex.TQWebAdapter;
import com.IxteBex.tqEditBoxDialog;

import belvivik.AnalyticsManager2;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.request.ServiceConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.PlatformServer;
import standin.StatisticsServer;

@RunWith(RobolectricTestRunner.class)
public class StartOnDevice {

    @Test
    public void start() throws Exception {
        StatisticsServer stats = new StatisticsServer(OnePieceActivity.ANALYTICS_APP_ID, OnePieceActivity.ANALYTICS_APP_KEY,
                "{\"PostFunction\":1,\"PostException\":1,\"PostUseLong\":1,\"SendConfig\":1,\"SendValue\":1,\"CustomConfig\":\"\",\"Records\":[]}");
        AnalyticsManager2.API_BASE_URL = stats.getBaseUrl();
        System.out.println("statistics stand-in at " + stats.getBaseUrl());
        PlatformServer platform = new PlatformServer("YOUR_APP_KEY");
        PlatformServer.serveAll(platform);
        platform.start();
        ServiceConstants.SERVICE_BASE_URL = platform.getBaseUrl();
        System.out.println("platform stand-in at " + platform.getBaseUrl());
        Activity activity = Robolectric.buildActivity(OnePieceActivity.class).setup().get();
        TQWebAdapter web = TQWebAdapter.sharedInstance();
        System.out.println("started " + activity.getClass().getName()
                + " with engine library " + System.mapLibraryName("game") + " from " + System.getProperty("java.library.path"));
        System.out.println("web adapter: activity " + web.GetMainActivity() + ", view " + web.GetSurfaceView()
                + ", resource path " + web.GetResPath());
        System.out.println("edit box view: " + tqEditBoxDialog.mMainView);
        web.TQWebEvent2JniCall(1, 2, 3);
        Thread.sleep(2000);
        ShadowLooper.idleMainLooper();
        for (StatisticsServer.Request request : stats.received) {
            System.out.println("statistics server received act " + request.act + ": " + request.content);
        }
        System.out.println("platform: app id " + NdCommplatform.getInstance().getAppId()
                + ", log-in status " + NdCommplatform.getInstance().ndGetLoginStatus());
        stats.stop();
    }
}
