/*
 * Category row variant with an icon beside the title. Both public fields are looked up by id once
 * inflation finishes, and each stays null before then or when the layout lacks its id. The title
 * uses the same view id as in NdCategoryItem, so layouts for both rows name the title the same
 * way.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.request.ResourceIds;

public class NdCategoryPlusImageItem extends RelativeLayout {
    public TextView titleView;
    public ImageView icon;

    private void bindViews() {
        this.icon = (ImageView) findViewById(ResourceIds.ViewIds.categoryImage);
        this.titleView = (TextView) findViewById(ResourceIds.ViewIds.categoryTitle);
    }

    public NdCategoryPlusImageItem(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public NdCategoryPlusImageItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NdCategoryPlusImageItem(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }
}
