/*
 * Extends ListView with a header view that floats over the rows without being one of its children.
 * onMeasure sizes the header, and onLayout puts it at the top and calls updateHeader with the
 * first visible position. updateHeader asks the adapter whether the header is hidden, shown or
 * pushed up, and dispatchDraw paints it after the rows. updateHeader does nothing until
 * setPinnedHeader supplies a view, and it then needs the adapter given to setAdapter.
 */
package com.nd.commplatform.friend;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class FriendHeaderListView extends ListView {
    private String TAG = "PinnedHeaderListView";
    private PinnedHeaderAdapter adapter;
    private View pinnedHeader = null;

    /**
     * Header size from the last onMeasure; every layout call on the header uses it, so the header
     * keeps its size wherever it is shifted.
     */
    private int headerWidth;
    private int headerHeight;

    private static final int MAX_ALPHA = 255;

    /**
     * Set by updateHeader and read by dispatchDraw; a pushed-up state with no child rows leaves it
     * unchanged.
     */
    private boolean headerVisible;

    public FriendHeaderListView(Context context) {
        super(context);
    }

    public FriendHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 更新置顶的头参数。positon=当前可见元素
     * @param position
     */
    public void updateHeader(int position) {
        // Negative positions and a missing header are ignored, so headerVisible keeps its last
        // value.
        if ((position > -1) && (pinnedHeader != null)) {
            // get the state
            int state = adapter.getPinnedHeaderState(position);

            switch (state) {
            case PinnedHeaderAdapter.STATE_HIDDEN:
                // header shouldn't be visible? ok...
                headerVisible = false;
                break;

            case PinnedHeaderAdapter.STATE_VISIBLE:
                // show the header at top of screen
                adapter.configurePinnedHeader(pinnedHeader, position, MAX_ALPHA);
                if (pinnedHeader.getTop() != 0) {
                    pinnedHeader.layout(0, 0, headerWidth, headerHeight);
                }
                headerVisible = true;
                break;

            case PinnedHeaderAdapter.STATE_PUSHED_UP:
                // find the first item under the pinned header
                View firstView = getChildAt(0);
                int bottom;
                if (firstView != null) {
                    bottom = firstView.getBottom();
                    int headerBottom = pinnedHeader.getBottom();

                    int y = 0;
                    int alpha = MAX_ALPHA;
                    // The header is pushed only when the first row ends above the header's bottom.
                    // Example with the header at top 0, bottom 40 and the row ending at 30: y is
                    // -10 and alpha is 255 * 30 / 40 = 191, so the header slides up and fades.
                    if (bottom < headerBottom) {
                        y = (bottom - headerBottom);
                        alpha = MAX_ALPHA * (headerBottom + y) / (headerBottom - pinnedHeader.getTop());
                    }

                    adapter.configurePinnedHeader(pinnedHeader, position, alpha);
                    if (pinnedHeader.getTop() != y) {
                        pinnedHeader.layout(0, y, headerWidth, headerHeight+y);
                    }
                    headerVisible = true;
                }
                break;
            }
        }
    }

    public void setPinnedHeader(View view) {
        pinnedHeader = view;
        if (pinnedHeader != null) {
            // With a pinned header the list's edge fading is turned off; requestLayout then runs
            // onMeasure and onLayout so the header gets a size and position.
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    /**
     * 绘制子项。
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the rows so it covers them; as it is not a child, only this
        // drawChild call paints it.
        super.dispatchDraw(canvas);
        if (headerVisible) {
            drawChild(canvas, pinnedHeader, getDrawingTime());
        }
    }

    /**
     * 条目的布局方式
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (pinnedHeader != null) {
            // Reset to the top before updateHeader, which reads the header's top and bottom to
            // find the pushed-up offset.
            pinnedHeader.layout(0, 0, headerWidth, headerHeight);

            int firstVisPosition = getFirstVisiblePosition();
            updateHeader(firstVisPosition);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (pinnedHeader != null) {
            // Measured with the list's own specs because ListView does not measure it as a child.
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            headerWidth = pinnedHeader.getMeasuredWidth();
            headerHeight = pinnedHeader.getMeasuredHeight();

        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that does not implement PinnedHeaderAdapter makes this cast throw
        // ClassCastException.
        this.adapter = (PinnedHeaderAdapter)adapter;
    }


    public interface PinnedHeaderAdapter {
        int STATE_HIDDEN = 0;
        int STATE_VISIBLE = 1;
        int STATE_PUSHED_UP = 2;

        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View v, int position, int alpha);
        // customize the content of v to display the header for firstVisibleItem
        // alpha is between 0 and 255
    }
}
