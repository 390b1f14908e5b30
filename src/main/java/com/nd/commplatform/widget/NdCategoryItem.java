/*
 * Category row view exposing one title TextView, looked up by id when inflation finishes; before
 * that, or when the layout lacks the id, titleView is null.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.request.ResourceIds;

public class NdCategoryItem extends RelativeLayout {
    public TextView titleView;

    private void bindViews() {
        this.titleView = (TextView) findViewById(ResourceIds.ViewIds.categoryTitle);
    }

    public NdCategoryItem(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public NdCategoryItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NdCategoryItem(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after super.onFinishInflate, once the inflated children are attached.
        bindViews();
    }
}
