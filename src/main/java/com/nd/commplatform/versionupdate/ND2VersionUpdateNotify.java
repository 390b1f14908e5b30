/*
 * Handles the version-update notification broadcast. When the action matches, it reads a
 * notification id, a request session id, a finish flag and a file path from the extras. It cancels
 * that network request and the notification, and if the download finished with a non-blank path it
 * opens the file with the package-archive viewer. Last, it drops the id's entry from
 * ND2VersionUpdateService.pendingDownloads, the map the service fills for each notification id.
 */
package com.nd.commplatform.versionupdate;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nd.commplatform.request.NetworkManager;

import java.io.File;

public class ND2VersionUpdateNotify extends BroadcastReceiver {
    private Context appContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored in a field and replaced on every broadcast; both getSystemService and
        // startActivity below go through it.
        this.appContext = context.getApplicationContext();
        if (intent.getAction().equals("android.intent.nd.sns.commplatform.versionupdate.notify")) {
            NotificationManager notificationManager = (NotificationManager) this.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            String str = null;
            int nd2snsNotifyId = 0;
            int nd2snsSessionid = 0;
            boolean nd2downfinishFlag = false;
            // The extras are read inside a try with an empty catch, so any failure leaves the
            // defaults above (0, 0, false, null); a notify id of 0 then skips all the work below.
            try {
                nd2snsNotifyId = intent.getIntExtra("nd2snsNotifyId", 0);
                nd2snsSessionid = intent.getIntExtra("nd2snsSessionid", 0);
                nd2downfinishFlag = intent.getBooleanExtra("nd2downfinishFlag", false);
                str = intent.getStringExtra("nd2appFilePath");
            } catch (Exception e) {
            }
            if (nd2snsNotifyId != 0) {
                NetworkManager.getInstance().cancelRequest(nd2snsSessionid, null);
                notificationManager.cancel(nd2snsNotifyId);
                // The path counts only if it is non-empty after trim, so a path of spaces opens
                // nothing.
                if (nd2downfinishFlag && str != null && !str.trim().equals("".trim())) {
                    Uri fromFile = Uri.fromFile(new File(str));
                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    intent2.addFlags(268435456);
                    intent2.setDataAndType(fromFile, "application/vnd.android.package-archive");
                    this.appContext.startActivity(intent2);
                }
                // Removing by notification id keeps the service's map in step, so a later
                // cancelPreDownload for the same id finds no stale session id.
                ND2VersionUpdateService.pendingDownloads.remove(Integer.valueOf(nd2snsNotifyId));
                System.gc();
            }
        }
    }
}
