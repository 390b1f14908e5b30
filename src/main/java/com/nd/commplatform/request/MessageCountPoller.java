/*
 * Polls for new message counts on a Timer. Each tick, on the timer thread, checks the listener and
 * the optional PollGate and then posts an empty message to a Handler. The Handler asks
 * AccountManager for counts when a user is logged in. innerListener forwards the result to
 * whichever listener is current, unless that listener is destroyed. schedule() always stops the
 * previous timer first, so at most one task runs per poller.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nd.commplatform.NdCallbackListener;

import java.util.Timer;
import java.util.TimerTask;

public class MessageCountPoller {

	private static final String TAG = "GetNewMsgAndNewSysMsgCountHelper";

	protected NdCallbackListener<int[]> innerListener;
	protected NdCallbackListener<int[]> listener;
	protected PollGate gate;
	protected TimerTask task;
	protected Timer timer;
	protected Handler handler;

	protected Context context;

	public MessageCountPoller(Context context,
			NdCallbackListener<int[]> listener) {
		// Handler() binds to the constructing thread's Looper, so the poller must be built on a
		// thread that has one, and handleMessage runs there.
		handler = new PollHandler();
		this.context = context;
		this.listener = listener;
		innerListener = new NdCallbackListener<int[]>() {

			@Override
			public void callback(int ndcode, int[] result) {
				// Reads the field at callback time, so a listener set through setListener receives
				// replies to requests already in flight.
				if (null == MessageCountPoller.this.listener
						|| MessageCountPoller.this.listener.isDestroy())
					return;
				MessageCountPoller.this.listener.callback(ndcode, result);
			}
		};
	}

	public void stop() {
		if (task != null) {
			boolean b = false;
			while (!b) {
				b = task.cancel();
			}
			timer.cancel();
			task = null;
			timer = null;
		}
	}

	public void start(int rate) {
		schedule(rate, 0);
	}

	/**
	 * rate is the period and delay is the first wait, both in milliseconds; Timer rejects a period
	 * of 0 or less. start(rate) uses delay 0, so the first tick fires at once.
	 */
	public void schedule(final int rate, int delay) {
		stop();
		task = new TimerTask() {

			@Override
			public void run() {

				// A missing or destroyed listener cancels the timer from inside its own task.
				if (null == listener || listener.isDestroy()) {
					stop();
					return;
				}

				// Without a gate, every tick polls.
				if (gate != null) {
					if (gate.shouldPoll())
						handler.sendMessage(handler.obtainMessage());
				} else {
					handler.sendMessage(handler.obtainMessage());
				}

			}
		};
		timer = new Timer();

		timer.schedule(task, delay, rate);

	}

	public void setListener(NdCallbackListener<int[]> listener) {
		this.listener = listener;
	}

	public void setGate(PollGate gate) {
		this.gate = gate;
	}

	public class PollHandler extends Handler {
		protected PollHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ticks while logged out do nothing.
			if (AccountManager.getInstance().isLoggedIn()) {
				AccountManager.getInstance().getNewsCount(context,
						innerListener);
			}
		}
	}

	public interface PollGate {
		boolean shouldPoll();
	}
}
