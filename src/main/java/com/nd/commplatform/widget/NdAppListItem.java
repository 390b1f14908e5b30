/*
 * List-row view exposing an icon, a title, a rating bar and an info text as public fields. Each
 * field is looked up by id once inflation finishes, so all are null before then, and any id the
 * inflated layout lacks leaves its field null.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.request.ResourceIds;

public class NdAppListItem extends RelativeLayout {
    public ImageView icon;
    public RatingBar ratingBar;
    public TextView titleView;
    public TextView infoView;

    private void bindViews() {
        this.icon = (ImageView) findViewById(ResourceIds.ViewIds.appListItemIcon);
        this.titleView = (TextView) findViewById(ResourceIds.ViewIds.appListItemTitle);
        this.ratingBar = (RatingBar) findViewById(ResourceIds.ViewIds.appListItemRating);
        this.infoView = (TextView) findViewById(ResourceIds.ViewIds.appListItemInfo);
    }

    public NdAppListItem(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public NdAppListItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NdAppListItem(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are attached only after inflation completes, so the lookup happens here rather
        // than in the constructors; a row built in code without inflation never binds these
        // fields.
        bindViews();
    }
}
