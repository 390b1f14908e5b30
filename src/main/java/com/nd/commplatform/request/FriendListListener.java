/*
 * Base for friend list observers of ContactCache. update hands the published list to
 * onFriendsChanged on the constructing thread's looper when that thread has one, and otherwise on
 * the notifying thread.
 */
package com.nd.commplatform.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class FriendListListener implements Observer {
	public static int MSG_FRIENDS_CHANGED = 101;
	private Handler handler;

	// Delivers updates on the creating thread when it has a looper
	public FriendListListener() {
		if (Looper.myLooper() != null) {
			handler = new Handler() {

				public void handleMessage(Message msg) {
					onFriendsChanged((List) msg.obj);
				}
			};
		}
	}

	public abstract void onFriendsChanged(List<ContactInfo> friends);

	public void update(Observable observable, Object obj) {
		if (handler != null) {
			// The list travels as msg.obj under code 101.
			Message msg = handler.obtainMessage(MSG_FRIENDS_CHANGED, obj);
			handler.sendMessage(msg);
		} else {
			onFriendsChanged((List) obj);
		}
	}
}
