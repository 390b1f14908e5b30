/*
 * Runs on the Looper that created it and takes each finished SortedIndex from a SectionLoader,
 * storing it as the adapter's data and then calling the loader's listener.
 */
package com.nd.commplatform.request;

import android.os.Handler;
import android.os.Message;

final class SectionLoadHandler extends Handler {
    
    final FriendListAdapter.SectionLoader owner;
    
    SectionLoadHandler(FriendListAdapter.SectionLoader owner) {
        super();
        this.owner = owner;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        // 235 is SectionLoader.MSG_LOADED; other message codes are ignored.
        if (msg.what == 235) {
            owner.adapter.data = (SortedIndex) msg.obj;
            if (owner.listener != null) {
                owner.listener.onLoaded();
            }
        }
    }
}
