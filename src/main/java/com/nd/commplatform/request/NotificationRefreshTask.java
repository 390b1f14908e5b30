/*
 * Wraps a call to NdNewMessageNotification.refreshNotification for the given notification as a
 * Runnable, so it can be handed to another thread or queue.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.service.NdNewMessageNotification;

public final class NotificationRefreshTask implements Runnable {
	final NdNewMessageNotification notification;
	public  NotificationRefreshTask(NdNewMessageNotification notification) {
		this.notification = notification;
	}
	@Override
	public void run() {
		NdNewMessageNotification.refreshNotification(notification);
	}
}
