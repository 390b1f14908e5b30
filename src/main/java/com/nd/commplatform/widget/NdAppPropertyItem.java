/*
 * Property row view whose icon, label and arrow are looked up by id once inflation finishes.
 * NdAppPropertyHolder.setActive reads these public fields, so a holder should be given the row
 * only after onFinishInflate has run.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.request.ResourceIds;

public class NdAppPropertyItem extends RelativeLayout {
    public ImageView icon;
    public ImageView arrow;
    public TextView label;

    private void bindViews() {
        this.icon = (ImageView) findViewById(ResourceIds.ViewIds.appPropertyIcon);
        this.label = (TextView) findViewById(ResourceIds.ViewIds.appPropertyLabel);
        this.arrow = (ImageView) findViewById(ResourceIds.ViewIds.appPropertyArrow);
    }

    public NdAppPropertyItem(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public NdAppPropertyItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NdAppPropertyItem(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Before this runs all three fields are null; a layout lacking one of the ids leaves that
        // field null.
        bindViews();
    }
}
