/*
 * Starts downloads from intents. onStart reads url, sdCardPath, name, size and notifyId,
 * initialises the platform, and cancels any earlier request recorded under that notifyId. It then
 * posts a message to a main-looper handler, which runs DownloadTask.download and records the
 * returned value in pendingDownloads under notifyId. The static map is shared with
 * ND2VersionUpdateNotify, which cancels and removes entries when its broadcast arrives.
 */
package com.nd.commplatform.versionupdate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.internal.request.DownloadTask;
import com.nd.commplatform.request.NetworkManager;
import com.nd.commplatform.entry.NdAppInfo;

import java.util.HashMap;

public class ND2VersionUpdateService extends Service {
    /**
     * Maps notification id to the value DownloadTask.download returned, which is later passed to
     * cancelRequest as a session id; a stored 0 is treated as nothing to cancel.
     */
    public static HashMap<Integer, Integer> pendingDownloads = new HashMap();
    /**
     * Serialises stopSelfResult calls made through stopServiceSafely; any exception from stopping
     * is swallowed there.
     */
    static final Object stopLock = new Object();
    private Handler handler;

    public static void stopServiceSafely(Service service, int i) {
        synchronized (stopLock) {
            try {
                service.stopSelfResult(i);
            } catch (Exception e) {
            }
        }
    }

    private void cancelPreDownload(Context context, int i) {
        Log.d("cancelPreDown", String.valueOf(i));
        // Cancels only when a non-zero value is stored for i; an absent entry, or notifyId -1 when
        // the extra was missing and nothing was stored under it, cancels nothing.
        if (!(pendingDownloads == null || pendingDownloads.isEmpty() || pendingDownloads.get(Integer.valueOf(i)) == null || ((Integer) pendingDownloads.get(Integer.valueOf(i))).intValue() == 0)) {
            NetworkManager.getInstance().cancelRequest(((Integer) pendingDownloads.get(Integer.valueOf(i))).intValue(), null);
        }
    }

    /**
     * initHandler must run first: it replaces this.handler with one that captures this call's
     * arguments, so the message sent next starts this download and not an earlier one.
     */
    private void startDownload(final String str, final String str2, final String str3, final int i, final int i2, final int i3, final Context context) {
        initHandler(str, str2, str3, i, i2, i3, context);
        this.handler.sendMessage(this.handler.obtainMessage());
    }

    private void initHandler(final String str, final String str2, final String str3, final int i, final int i2, final int i3, final Context context) {
        // Bound to the main looper, so download runs on the main thread when the message is
        // handled, whatever thread posted it.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // Key i2 is the notify id; put replaces any earlier entry for the same id, which
                // cancelPreDownload has already cancelled.
                ND2VersionUpdateService.pendingDownloads.put(i2, new DownloadTask().download(str, str2, str3, i, i2, i3, ND2VersionUpdateService.this));
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int i) {
        super.onStart(intent, i);
        // Any exception while reading extras, initialising or starting the download ends the
        // service through stopSelf.
        try {
            String stringExtra = intent.getStringExtra("url");
            String stringExtra2 = intent.getStringExtra("sdCardPath");
            String stringExtra3 = intent.getStringExtra("name");
            int intExtra = intent.getIntExtra("size", 0);
            int intExtra2 = intent.getIntExtra("notifyId", -1);
            NdAppInfo ndAppInfo = new NdAppInfo();
            ndAppInfo.setCtx(this);
            ndAppInfo.setAppId(100010);
            ndAppInfo.setAppKey("YOUR_APP_KEY");
            NdCommplatform.getInstance().initial(0, ndAppInfo);
            cancelPreDownload(this, intExtra2);
            // The start id i is passed through as the download's last argument.
            startDownload(stringExtra, stringExtra2, stringExtra3, intExtra, intExtra2, i, this);
        } catch (Exception e) {
            stopSelf();
        }
    }
}
