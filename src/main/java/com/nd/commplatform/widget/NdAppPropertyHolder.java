/*
 * Base controller that binds a property row (NdAppPropertyItem) to an icon, a label and click
 * behaviour; subclasses override the two resource-id getters and onItemClicked. setItem must be
 * called before setActive, which does nothing without an item. The holder is registered as the
 * row's click listener only while active.
 */
package com.nd.commplatform.widget;

import android.view.View;

import com.nd.commplatform.request.BitmapHelper;

public class NdAppPropertyHolder implements View.OnClickListener {
    protected String title;
    private NdAppPropertyItem item;

    /**
     * setActive loads a drawable from this id in both branches, so any subclass used with
     * setActive returns a real drawable id instead of this default 0.
     */
    protected int getIconResId() {
        return 0;
    }

    protected int getTextResId() {
        return 0;
    }

    public void setItem(NdAppPropertyItem ndAppPropertyItem) {
        this.item = ndAppPropertyItem;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    // Inactive items show a grayscale icon and ignore clicks.
    public void setActive(boolean z) {
        if (this.item == null) {
            return;
        }
        if (z) {
            this.item.icon.setImageDrawable(this.item.getResources().getDrawable(getIconResId()));
            this.item.label.setText(getTextResId());
            this.item.arrow.setVisibility(0);
            this.item.setOnClickListener(this);
            return;
        }
        // Same icon passed through BitmapHelper.toGrayscale; the listener is cleared, so onClick
        // and onItemClicked are not reached.
        this.item.icon.setImageDrawable(BitmapHelper.toGrayscale(this.item.getResources().getDrawable(getIconResId())));
        this.item.label.setText(getTextResId());
        this.item.arrow.setVisibility(4);
        this.item.setOnClickListener(null);
    }

    protected void onItemClicked() {
    }

    @Override
    public void onClick(View view) {
        onItemClicked();
    }
}
