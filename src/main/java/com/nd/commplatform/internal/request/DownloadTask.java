package com.nd.commplatform.internal.request;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request.AppDownloader;
import com.nd.commplatform.request.DownloadTracker;
import com.nd.commplatform.request.ResourceIds;
import com.nd.commplatform.versionupdate.ND2VersionUpdateService;

/**
 * The version-update service's download: fetches the new version's package file to sdCardPath
 * while a notification shows it, then tells ND2VersionUpdateNotify whether it finished and
 * stops the service's start.
 */
public class DownloadTask {
	public static final String ACTION_NOTIFY = "android.intent.nd.sns.commplatform.versionupdate.notify";

	/**
	 * @return the download's request id, which NetworkManager.cancelRequest cancels
	 */
	public int download(String url, String sdCardPath, String name, int size, final int notifyId, final int startId,
			final Service service) {
		final NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification.Builder notice = new Notification.Builder(service).setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(name).setContentText(service.getString(ResourceIds.StringIds.downloading_app)).setOngoing(true);
		manager.notify(notifyId, notice.getNotification());
		DownloadTracker.DownloadListener2 progress = new DownloadTracker.DownloadListener2() {
			public void onStatusChanged(int requestId, int status) {
			}

			public void onProgress(int requestId, long readBytes, long totalBytes) {
				manager.notify(notifyId, notice.setProgress(100, (int) (totalBytes == 0 ? 100 : readBytes * 100 / totalBytes), false).getNotification());
			}

			public void onComplete(int requestId, int error) {
			}
		};
		final int[] requestId = new int[1];
		NdCallbackListener<String> done = new NdCallbackListener<String>() {
			@Override
			public void callback(int result, String filePath) {
				Intent intent = new Intent(ACTION_NOTIFY);
				intent.setPackage(service.getPackageName());
				intent.putExtra("nd2snsNotifyId", notifyId);
				intent.putExtra("nd2snsSessionid", requestId[0]);
				intent.putExtra("nd2downfinishFlag", result == 0);
				intent.putExtra("nd2appFilePath", filePath);
				service.sendBroadcast(intent);
				ND2VersionUpdateService.stopServiceSafely(service, startId);
			}
		};
		requestId[0] = new AppDownloader().startDownload(-1, url, sdCardPath, service, done, progress);
		return requestId[0];
	}
}
