package com.nd.OnePiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.IxteBex.C3GLSurfaceView;
import com.IxteBex.TQSensorAdapter;
import com.IxteBex.TQWebAdapter;
import com.IxteBex.tqEditBoxDialog;
import com.nd.commplatform.PlatformJobs;
import com.nd.commplatform.request.ServiceConstants;

import belvivik.AnalyticsManager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class OnePieceActivityTest {

    private OnePieceActivity activity;

    @Before
    public void start() {
        synchronized (C3GLSurfaceView.received) {
            C3GLSurfaceView.received.clear();
        }
        AnalyticsManager2.API_BASE_URL = PlatformJobs.NOWHERE;
        ServiceConstants.SERVICE_BASE_URL = PlatformJobs.NOWHERE;
        activity = Robolectric.buildActivity(OnePieceActivity.class).setup().get();
    }

    /** Waits up to five seconds for the engine stand-in to receive a call. */
    private static String engineCall() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            synchronized (C3GLSurfaceView.received) {
                if (!C3GLSurfaceView.received.isEmpty()) {
                    return C3GLSurfaceView.received.get(0);
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    private static List<String> engineCalls() {
        synchronized (C3GLSurfaceView.received) {
            return new ArrayList<String>(C3GLSurfaceView.received);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog shownDialog() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void webPagesOpenInTheDialogAndShowAgain() {
        TQWebAdapter web = TQWebAdapter.sharedInstance();
        web.openWeb("", "nothing");
        assertNull(shownDialog());

        web.openWeb("http://127.0.0.1/help.html", "帮助");
        Dialog dialog = shownDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        assertEquals("帮助", find(content, TextView.class).getText().toString());
        assertEquals("http://127.0.0.1/help.html", shadowOf(find(content, WebView.class)).getLastLoadedUrl());

        web.openLocalWeb("notice.html", "公告");
        Dialog local = shownDialog();
        String expected = "file://" + activity.getFilesDir().getAbsolutePath() + "/notice.html";
        assertEquals(expected, shadowOf(find(local.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

        local.dismiss();
        web.showWeb();
        assertTrue(local.isShowing());
    }

    @Test
    public void webEventsReachTheEngineOnItsGlThreadEachWithItsArguments() throws InterruptedException {
        List<String> sent = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            assertEquals(0, TQWebAdapter.sharedInstance().TQWebEvent2JniCall(100 + i, 7 * i, -i));
            sent.add("GLThread: TQWebEvent " + (100 + i) + " " + 7 * i + " " + -i);
        }
        for (int i = 0; i < 500 && engineCalls().size() < sent.size(); i++) {
            Thread.sleep(10);
        }
        assertEquals(sent, engineCalls());
    }

    private tqEditBoxDialog showEditBox(boolean multiline) {
        tqEditBoxDialog box = new tqEditBoxDialog(activity, "名字", "路飞", 16, multiline, null, 6, 4, 1);
        box.show();
        ShadowLooper.idleMainLooper();
        return box;
    }

    @Test
    public void editBoxDoneAndImeActionHandTheTextToTheEngine() throws InterruptedException {
        tqEditBoxDialog box = showEditBox(false);
        find(box.getWindow().getDecorView(), Button.class).performClick();
        assertFalse(box.isShowing());
        assertEquals("GLThread: insertText 路飞", engineCall());

        C3GLSurfaceView.received.clear();
        box = showEditBox(false);
        EditText edit = find(box.getWindow().getDecorView(), EditText.class);
        edit.setText("索隆");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(box.isShowing());
        assertEquals("GLThread: insertText 索隆", engineCall());
    }

    @Test
    public void editBoxBackClosesWithoutText() throws InterruptedException {
        tqEditBoxDialog box = showEditBox(false);
        box.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(box.isShowing());
        Thread.sleep(100);
        assertTrue(C3GLSurfaceView.received.isEmpty());
    }

    @Test
    public void accelerometerReadingsReachTheEngine() throws InterruptedException {
        assertFalse(TQSensorAdapter.sharedInstance().Start());

        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(manager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);
        activity = Robolectric.buildActivity(OnePieceActivity.class).setup().get();

        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {1.5f, -2f, 9.75f}).build();
        shadow.sendSensorEventToListeners(event);
        assertTrue(engineCall().endsWith("Main Thread: SensorEvent 1.5 -2 9.75"));
    }
}
