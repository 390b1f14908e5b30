/*
 * Runs one process-wide friend list loader on a background HandlerThread and publishes its results
 * to Observers. start stops any earlier run, registers FriendDataCache, starts a worker and posts
 * a FriendLoadTask. That task loads the stored list for the uin, requests the server list, then
 * starts a once-a-minute login check. addFriend, refreshFriend, removeFriend and updateRemark only
 * post messages, so every loader change runs on the worker thread; they need start to have created
 * handler first. stop tears all of this down and drops every observer.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.Observable;

public final class ContactCache extends Observable {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ContactCache instance = null;
    /**
     * The current load task; handler messages other than MSG_CHECK are dropped while it is null.
     */
    FriendLoadTask task;
    HandlerThread workerThread;
    FriendMessageHandler handler;

    /**
     * Runs on the worker looper; MSG_CHECK is handled even without a task, while the other codes
     * need the task's loader.
     */
    class FriendMessageHandler extends Handler {

        private static final int MSG_ADD_LEGACY = 1;
        private static final int MSG_ADD = 1;
        private static final int MSG_REFRESH = 2;
        private static final int MSG_REMOVE = 3;
        private static final int MSG_UPDATE_REMARK = 4;
        private static final int MSG_CHECK = 5;
        private static final int MSG_RESERVED = 6;

        /**
         * 0xea60 is 60000 ms, so the login check repeats every minute while logged in.
         */
        private static final int CHECK_INTERVAL_MS = 0xea60;

        public FriendMessageHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            int whatKind = msg.what;
            if (MSG_CHECK == whatKind) {
                // Once logged out the whole cache stops, and no new check is scheduled, so the
                // loop ends.
                if (shouldSkipSync()) {
                    stop();
                } else {
                    scheduleNextCheck();
                }
                return;
            }
            if (task != null) {
                FriendListLoader loader = task.getLoader();
                Context ctx;
                String[] remarkInfo;
                Object obj;
                switch (whatKind) {
                    case MSG_ADD:
                        obj = msg.obj;
                        // MSG_ADD and MSG_REFRESH carry Object[]{application context, uin}, built
                        // that way by addFriend and refreshFriend.
                        ctx = (Context) ((Object[]) obj)[0];
                        loader.addFriend((String)((Object[]) obj)[1], ctx);
                        break;
                    case MSG_REFRESH:
                        obj = msg.obj;
                        ctx = (Context) ((Object[]) obj)[0];
                        loader.refreshFriend((String)((Object[]) obj)[1], ctx);
                        break;
                    case MSG_REMOVE:
                        loader.removeFriend((String) msg.obj);
                        break;
                    case MSG_UPDATE_REMARK: {
                        // Element 0 is the uin and element 1 the new remark, in the order
                        // updateRemark builds them.
                        remarkInfo = (String[]) msg.obj;
                        loader.updateRemark(remarkInfo[0], remarkInfo[1]);
                    }
                        break;
                    default:
                        break;
                }

            }
        }
    }

    class FriendLoadTask implements Runnable {

        private Context context;
        private String uin;
        private FriendListLoader loader = new FriendListLoader();

        public FriendLoadTask(Context ctx, String u) {
            // Keeps the application context rather than the caller's; it is cleared after run and
            // on cancel.
            context = ctx.getApplicationContext();
            uin = u;
            loader.setListener(new FriendListLoader.LoadListener() {

                public void onFriendsLoaded(List<ContactInfo> friends) {
					// setChanged is required, or Observable.notifyObservers does nothing; this
					// runs on the worker thread, and FriendListListener moves the call to its own
					// looper when it has one.
					ContactCache.this.setChanged();
                    ContactCache.this.notifyObservers(friends);
                }
            });
        }

        public void cancel() {
            context = null;
            loader.setListener(null);
            loader.cancel();
        }

        public FriendListLoader getLoader() {
            return loader;
        }

        /**
         * loadForUin must come first: it sets the owner, restores stored items and records this
         * thread's id, which FriendListLoader.cancel uses to tell a restart from an outside
         * cancel.
         */
        public void run() {
            loader.loadForUin(uin);
            loader.load(context);
            context = null;
            // The check is scheduled right after the server request is sent; the list replies
            // arrive later through callbacks.
            scheduleNextCheck();
        }
    }

    private ContactCache() {
    }

    public static ContactCache getInstance() {
        if (instance == null) {
            instance = new ContactCache();
        }
        return instance;
    }

    private void postLoadTask(Context context, String uin) {
        task = new FriendLoadTask(context, uin);
        handler.post(task);
    }

    private void startThread() {
        // stop resets FriendDataCache, which unregisters it, so register must follow stop or the
        // cache would miss updates; stop also nulls workerThread, so a new thread is started here.
        stop();
        FriendDataCache.getInstance().register();
        if (workerThread == null) {
            workerThread = new HandlerThread("FriendBgManager[thread]", 10);
            workerThread.start();
        }
        // A Handler stays bound to the looper it was built with, so a new thread needs a new
        // handler.
        if (handler == null || handler.getLooper() != workerThread.getLooper()) {
            handler = new FriendMessageHandler(workerThread.getLooper());
        }
    }

    private boolean shouldSkipSync() {
        return !SdkSettings.loggedIn;
    }

    // Periodically checks whether the account is still logged in
    private void scheduleNextCheck() {
        if (handler != null)
            handler
                    .sendEmptyMessageDelayed(
                            FriendMessageHandler.MSG_CHECK,
                            FriendMessageHandler.CHECK_INTERVAL_MS);
    }
    
    /**
     * Starting again, with any uin, discards the previous task, its queued messages and all
     * observers before loading.
     */
    public void start(Context ctx, String uin) {
        startThread();
        postLoadTask(ctx, uin);
    }

    public void addFriend(Context ctx, String uin) {
    	// Needs start to have run, since handler is only created there.
    	Message message = handler.obtainMessage();
        message.what = FriendMessageHandler.MSG_ADD;
        message.obj = new Object[] { ctx.getApplicationContext(), uin };
        handler.sendMessage(message);
    }

    public void refreshFriend(Context ctx, String uin) {
    	Message message = handler.obtainMessage();
        message.what = FriendMessageHandler.MSG_REFRESH;
        message.obj = new Object[] { ctx.getApplicationContext(), uin };
        handler.sendMessage(message);
    }

    public void removeFriend(String uin) {
    	Message message = handler.obtainMessage();
        message.what = FriendMessageHandler.MSG_REMOVE;
        message.obj = uin;
        handler.sendMessage(message);
    }

    public void updateRemark(String uin, String name) {
    	Message message = handler.obtainMessage();
        message.what = FriendMessageHandler.MSG_UPDATE_REMARK;
        message.obj = new String[] { uin, name }; 
        handler.sendMessage(message);
    }

    public void addListener(FriendListListener listener) {
        addObserver(listener);
    }

    public void removeListener(FriendListListener listener) {
        deleteObserver(listener);
    }

    public void stop() {
        // Resetting the data cache and deleting observers first drops every listener, including
        // ones added by callers; removeCallbacks drops the task if it has not run yet.
        FriendDataCache.getInstance().reset();
        deleteObservers();

        if (task != null) {
            if (handler != null)
                handler.removeCallbacks(task);
            task.cancel();
            task = null;
        }
        // The loop removes codes 1 through 5, which covers every code this class sends, including
        // MSG_CHECK.
        if (handler != null)
        	for (int what = FriendMessageHandler.MSG_ADD_LEGACY; what < FriendMessageHandler.MSG_RESERVED; what++)
                handler.removeMessages(what);
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
    }
}
