/*
 * Shows one ActivityItem on a framed screen as a user header and a description. openDescription
 * hands the item over by storing it in a MessageBundle under callback id 3016 and asking
 * ControlCenterManager to show view 122. When that view's content loads, restoreData reads the
 * item back and removes the callback, so each hand-over is used once. Two presenters then bind the
 * views found in onViewCreated.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.uap.widget.NdActivityDescriptionExtView;
import com.nd.commplatform.uap.widget.NdActivityUserView;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class DefaultRenderer extends NdFrameInnerContent {
    private static final String BUNDLE_KEY = "NdActivityAddresser";
    private NdActivityUserView userView;
    private NdActivityDescriptionExtView descriptionView;
    private ActivityItem data;
    private ActivityUserViewHolder presenter;
    private ActivityDescriptionPresenter descriptionBinder;

    public DefaultRenderer(Context context) {
        super(context);
    }

    /**
     * The id 3016 and BUNDLE_KEY must match the ones restoreData reads back.
     */
    public static void openDescription(ActivityItem addresser) {
        MessageBundle bundle = new MessageBundle(3016);
        bundle.setAttr(BUNDLE_KEY, addresser);
        ControlCenterManager.showView(122, bundle);
    }

    @Override
    protected View createContentView(LayoutInflater inflaterr) {
        return inflaterr.inflate(ResourceIds.LayoutIds.activityAddresserDescription, null);
    }

    @Override
    protected void onLoad(boolean shown, int flags) {
        if (shown) {
            restoreData();
            if (this.data != null) {
                presenter = new ActivityUserViewHolder(userView, data.getEntry());
                presenter.bind();
                // The model maps the item's subtitle to the description title and the item's title
                // to the content.
                descriptionBinder = new ActivityDescriptionPresenter(
                        descriptionView, new ActivityModel<ActivityItem>(data) {

                    @Override
                    protected String getTitle() {
                        return data.getSubtitle();
                    }

                    @Override
                    protected String getContent() {
                        return data.getTitle();
                    }

                });
                descriptionBinder.bind();
            }
        }
    }

    @Override
    protected void onPrepare() {
        Context context = super.getContext();
        // Inherited display settings: title text from the activityTitle string, title shown, no
        // panel, no click listener and no scroll view.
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
        this.descriptionView = ((NdActivityDescriptionExtView) findViewById(ResourceIds.ViewIds.activityDescriptionView));
    }

    /**
     * The callback is removed even when absent, and data is never cleared, so a reload with no new
     * bundle shows the item restored before.
     */
    private void restoreData() {
        MessageBundle bundle = ControlCenterManager.getCallback(3016);
        if (bundle != null) {
            this.data = ((ActivityItem) bundle.getAttr(BUNDLE_KEY));
        }
        ControlCenterManager.removeCallback(3016);
    }
}
