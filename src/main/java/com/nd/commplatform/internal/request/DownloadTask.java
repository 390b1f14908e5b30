package com.nd.commplatform.internal.request;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nd.commplatform.request.NetworkManager;
import com.nd.commplatform.request.RequestCallbacks;
import com.nd.commplatform.request.ResourceIds;
import com.nd.commplatform.request.ResponseData;
import com.nd.commplatform.versionupdate.ND2VersionUpdateService;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads a new version's package into a file for the version-update service, with a
 * notification: while it loads, tapping it cancels the download; when it is done, tapping it
 * installs the package (both through ND2VersionUpdateNotify). The service stops when the download
 * ends.
 */
public class DownloadTask {
	private static final String CHANNEL_ID = "nd_version_update";

	/**
	 * Returns the download's request id, which cancels it.
	 */
	public int download(String url, final String path, final String name, int size, final int notifyId, final int startId,
			final Service service) {
		final ResponseData data = new ResponseData();
		RequestCallbacks callbacks = new RequestCallbacks();
		callbacks.setSuccessListener(new RequestCallbacks.SuccessListener() {
			public void onSuccess(int id, int status) {
				boolean saved;
				try {
					File file = new File(path);
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(data.getData());
					out.close();
					saved = true;
				} catch (Exception e) {
					saved = false;
				}
				showNotification(service, notifyId, id, saved ? service.getString(ResourceIds.StringIds.installPromptFormat, name)
						: service.getString(ResourceIds.StringIds.download_failed), saved, path);
				ND2VersionUpdateService.stopServiceSafely(service, startId);
			}
		});
		callbacks.setErrorListener(new RequestCallbacks.ErrorListener() {
			public void onError(int id, int errorCode) {
				showNotification(service, notifyId, id, service.getString(ResourceIds.StringIds.download_failed), false, null);
				ND2VersionUpdateService.stopServiceSafely(service, startId);
			}
		});
		int requestId = NetworkManager.getInstance().fetch(url, data, null, callbacks, service);
		showNotification(service, notifyId, requestId, service.getString(ResourceIds.StringIds.downloading_app), false, null);
		return requestId;
	}

	private static void showNotification(Context context, int notifyId, int requestId, String text, boolean finished, String path) {
		Intent tap = new Intent("android.intent.nd.sns.commplatform.versionupdate.notify");
		tap.setPackage(context.getPackageName());
		tap.putExtra("nd2snsNotifyId", notifyId);
		tap.putExtra("nd2snsSessionid", requestId);
		tap.putExtra("nd2downfinishFlag", finished);
		tap.putExtra("nd2appFilePath", path);
		PendingIntent pending = PendingIntent.getBroadcast(context, notifyId, tap,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(ResourceIds.StringIds.download_title),
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(ResourceIds.DrawableIds.defaultIcon).setContentTitle(context.getString(ResourceIds.StringIds.download_title))
				.setContentText(text).setContentIntent(pending).setAutoCancel(finished);
		manager.notify(notifyId, builder.build());
	}
}
