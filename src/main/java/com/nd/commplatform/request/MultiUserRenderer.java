/*
 * Shows a user header above a list of users for one activity item on a framed screen.
 * openAddresser passes the item through a MessageBundle under callback id 3018 and asks
 * ControlCenterManager to show view 124. When the content loads, restoreData reads the item back
 * as a UserActivityItem and removes the callback. The header is bound at once, while the list
 * presenter's bindView is posted to run after onLoad returns.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.uap.widget.NdActivityUserView;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class MultiUserRenderer extends NdFrameInnerContent {
    private static final String BUNDLE_KEY = "NdActivityAddresser";
    private NdActivityUserView userView;
    private ListView listView;
    private UserActivityItem addresser;
    private ActivityUserViewHolder presenter;
    private ActivityUserListPresenter listLoader;

    public MultiUserRenderer(Context context) {
        super(context);
    }

    /**
     * The parameter is typed ActivityItem, but the argument must be a UserActivityItem, because
     * restoreData casts it to that type.
     */
    public static void openAddresser(ActivityItem addresser) {
        MessageBundle bundle = new MessageBundle(3018);
        bundle.setAttr(BUNDLE_KEY, addresser);
        ControlCenterManager.showView(124, bundle);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutIds.activityAddresserList, null);
    }

    @Override
    protected void onLoad(boolean shown, int flags) {
        if (shown) {
            restoreData();
            if (this.addresser != null) {
                initPresenter();
                initListLoader();
            }
        }
    }

    @Override
    protected void onPrepare() {
        Context context = super.getContext();
        // Inherited display settings: title from the activityTitle string, title shown, no panel,
        // no click listener and no scroll view.
        this.needsRefresh = true;
        this.needsReload = true;
        this.titleText = context.getString(ResourceIds.StringIds.activityTitle);
        this.hasPanel = false;
        this.text = null;
        this.clickListener = null;
        this.showTitle = true;
        this.useScrollView = false;
    }

    @Override
    protected void onViewCreated(View view) {
        this.userView = ((NdActivityUserView) findViewById(ResourceIds.ViewIds.activityUserView));
        this.listView = ((ListView) findViewById(ResourceIds.ViewIds.activityUserList));
    }

    private void initListLoader() {
        // The presenter gets this view, the list found in onViewCreated and the restored item.
        // post defers bindView to this view's message queue.
        this.listLoader = new ActivityUserListPresenter(this, this.listView, this.addresser);
        post(new Runnable() {
            @Override
            public void run() {
                listLoader.bindView();
            }
        });
    }

    private void initPresenter() {
        this.presenter = new ActivityUserViewHolder(this.userView, this.addresser.getEntry());
        this.presenter.bind();
    }

    /**
     * The addresser field keeps its old value when no bundle is waiting, and the callback is
     * removed either way, so each hand-over is used once.
     */
    private void restoreData() {
        MessageBundle bundle = ControlCenterManager.getCallback(3018);
        if (bundle != null) {
            this.addresser = ((UserActivityItem) bundle.getAttr(BUNDLE_KEY));
        }
        ControlCenterManager.removeCallback(3018);
    }
}
