package com.nd.commplatform.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request.AccountManager;
import com.nd.commplatform.request.NotificationClearTask;
import com.nd.commplatform.request.NotificationRefreshTask;
import com.nd.commplatform.request.ResourceIds;

/**
 * Runs while a user is logged in: asks for the new message and system message counts every
 * minute, keeps them for the message centre and shows them in a notification.
 */
public class NdNewMessageNotification extends Service {
	private static final long PERIOD_MS = 60 * 1000;
	private static final int NOTIFICATION_ID = 91;
	private static final String CHANNEL_ID = "nd_new_message";
	private static int[] unreadCounts;
	private Handler handler;
	private Runnable poll;

	public static int[] getUnreadCounts() {
		return unreadCounts;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
		poll = new Runnable() {
			public void run() {
				AccountManager.getInstance().getNewsCount(NdNewMessageNotification.this, new NdCallbackListener<int[]>() {
					@Override
					public void callback(int code, int[] counts) {
						if (code == 0 && counts != null) {
							unreadCounts = counts;
							handler.post(new NotificationRefreshTask(NdNewMessageNotification.this));
						}
					}
				});
				handler.postDelayed(this, PERIOD_MS);
			}
		};
		handler.post(poll);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(poll);
		new NotificationClearTask(this).run();
		super.onDestroy();
	}

	public static void refreshNotification(NdNewMessageNotification notification) {
		int count = unreadCounts == null ? 0 : unreadCounts[0] + unreadCounts[1];
		if (count == 0) {
			clearNotification(notification);
			return;
		}
		NotificationManager manager = (NotificationManager) notification.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, notification.getString(ResourceIds.StringIds.bottomTab2Label), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(notification, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(notification);
		}
		builder.setSmallIcon(ResourceIds.DrawableIds.defaultIcon).setContentTitle(notification.getString(ResourceIds.StringIds.bottomTab2Label))
				.setContentText(unreadCounts[0] + " / " + unreadCounts[1]).setNumber(count);
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	public static void clearNotification(NdNewMessageNotification notification) {
		((NotificationManager) notification.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}
}
