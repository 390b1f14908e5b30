/*
 * Wraps a call to NdNewMessageNotification.clearNotification for the given notification as a
 * Runnable, so it can be handed to another thread or queue.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.service.NdNewMessageNotification;

public final class NotificationClearTask implements Runnable {
	final NdNewMessageNotification notification;
	public  NotificationClearTask(NdNewMessageNotification notification) {
		this.notification = notification;
	}
	@Override
	public void run() {
		NdNewMessageNotification.clearNotification(notification);
	}
}
