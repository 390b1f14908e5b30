/*
 * Horizontal bar of five tabs inflated from a layout. Each tab's clickable container carries its
 * index as a tag, and onClick passes it to selectTab. selectTab swaps icons between normal and
 * selected variants, tells the switch listener, records the selection and may schedule a delayed
 * message to BottomBarHandler. Tabs 2 and 3 carry badges: tab 2 shows the sum of two counts, tab 3
 * a single count. Static accessors expose the tab-3 badge and the new-app listener to code outside
 * the class.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.internal.request.BottomBarHandler;
import com.nd.commplatform.request.ResourceIds;

public class NdBottomBar extends LinearLayout implements View.OnClickListener {
    /**
     * Message code sent to the handler after AUTO_HIDE_DELAY_MS (3000 ms) when tab 3 is selected
     * while tab3Badge.getVisibility() is 0.
     */
    private static final int MSG_AUTO_HIDE = 100;
    /**
     * Indexed [tab][0 for normal, 1 for selected] and filled in the static block below;
     * getTabIconRes reads it.
     */
    private static int[][] tabIconResIds = new int[5][2];
    private static final int AUTO_HIDE_DELAY_MS = 3000;
    private OnSwitchInnerContentListener switchListener;
    private TextView tab2Badge;
    private TextView tab3Badge;
    private OnNewAppVisibility newAppListener;
    /**
     * -1 means no tab is selected yet; selectTab then has no old icon to reset.
     */
    private int selectedTab;
    private Handler handler;
    private int appCount;
    private int updateCount;

    public interface OnSwitchInnerContentListener {
        void onTabSwitched(int i, int i2);
    }

    public interface OnNewAppVisibility {
        void onVisibilityChanged(boolean z);
    }

    // Per tab: [0] normal icon, [1] selected icon.
    static {
        tabIconResIds[0][0] = ResourceIds.DrawableIds.bottomTab0Normal;
        tabIconResIds[0][1] = ResourceIds.DrawableIds.bottomTab0Selected;
        tabIconResIds[1][0] = ResourceIds.DrawableIds.bottomTab1Normal;
        tabIconResIds[1][1] = ResourceIds.DrawableIds.bottomTab1Selected;
        tabIconResIds[2][0] = ResourceIds.DrawableIds.bottomTab2Normal;
        tabIconResIds[2][1] = ResourceIds.DrawableIds.bottomTab2Selected;
        tabIconResIds[3][0] = ResourceIds.DrawableIds.bottomTab3Normal;
        tabIconResIds[3][1] = ResourceIds.DrawableIds.bottomTab3Selected;
        tabIconResIds[4][0] = ResourceIds.DrawableIds.bottomTab4Normal;
        tabIconResIds[4][1] = ResourceIds.DrawableIds.bottomTab4Selected;
    }

    public NdBottomBar(Context context) {
        super(context);
        this.selectedTab = -1;
        this.handler = new BottomBarHandler(this);
        this.appCount = 0;
        this.updateCount = 0;
        initViews();
    }

    public NdBottomBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.selectedTab = -1;
        this.handler = new BottomBarHandler(this);
        this.appCount = 0;
        this.updateCount = 0;
        initViews();
    }

    public static TextView getTab3Badge(NdBottomBar ndBottomBar) {
        return ndBottomBar.tab3Badge;
    }

    private void bindTab(int i, int i2, int i3) {
        // Tag and listener go on the icon's parent, so the whole tab container is clickable and
        // onClick finds the index there.
        View view = (View) ((ImageView) findViewById(i)).getParent();
        view.setTag(Integer.valueOf(i2));
        view.setOnClickListener(this);
    }

    private void selectTab(int i, boolean z) {
        // Reselecting the current tab does nothing: no icon change, no listener call and no
        // auto-hide scheduling.
        if (this.selectedTab != i) {
            ViewGroup viewGroup = (LinearLayout) findViewById(ResourceIds.ViewIds.bottomBarTabs);
            int childCount = viewGroup.getChildCount();
            if (this.selectedTab != -1 && this.selectedTab < childCount) {
                // Tabs 2 and 3 keep their icon inside a badge layout, so it is found by id; other
                // tabs use the first child of the tab container.
                ImageView imageView = 2 == this.selectedTab ? (ImageView) viewGroup.getChildAt(this.selectedTab).findViewById(ResourceIds.ViewIds.bottomTab2Icon) : 3 == this.selectedTab ? (ImageView) viewGroup.getChildAt(this.selectedTab).findViewById(ResourceIds.ViewIds.bottomTab3Icon) : (ImageView) ((ViewGroup) viewGroup.getChildAt(this.selectedTab)).getChildAt(0);
                imageView.setImageResource(getTabIconRes(this.selectedTab, false));
            }
            // An index outside 0..4 still resets the old icon but leaves the selection unchanged.
            // Example: with tab 1 selected, selectTab(7, true) sets tab 1's icon to normal while
            // selectedTab stays 1.
            if (i >= 0 && i < 5) {
                if (i < childCount) {
                    ImageView imageView2 = 2 == i ? (ImageView) viewGroup.getChildAt(i).findViewById(ResourceIds.ViewIds.bottomTab2Icon) : 3 == i ? (ImageView) viewGroup.getChildAt(i).findViewById(ResourceIds.ViewIds.bottomTab3Icon) : (ImageView) ((ViewGroup) viewGroup.getChildAt(i)).getChildAt(0);
                    imageView2.setImageResource(getTabIconRes(i, true));
                }
                // Only clicks pass z as true; setSelectedTab passes false, so changes made in code
                // are silent. The listener gets the old index, which may be -1, and then the new
                // one.
                if (this.switchListener != null && z) {
                    this.switchListener.onTabSwitched(this.selectedTab, i);
                }
                this.selectedTab = i;
                scheduleAutoHide();
            }
        }
    }

    private int getTabIconRes(int i, boolean z) {
        // false picks column 0 (normal) and true picks column 1 (selected); i must be 0..4 or the
        // array index throws.
        return tabIconResIds[i][!z ? 0 : 1];
    }

    public static OnNewAppVisibility getNewAppListener(NdBottomBar ndBottomBar) {
        return ndBottomBar.newAppListener;
    }

    private void bindBadgeTab2(int i, int i2, int i3) {
        RelativeLayout findViewById = (RelativeLayout) findViewById(i);
        findViewById.setTag(Integer.valueOf(i2));
        findViewById.setOnClickListener(this);
        this.tab2Badge = (TextView) findViewById.findViewById(ResourceIds.ViewIds.bottomTab2Badge);
    }

    private void bindBadgeTab3(int i, int i2, int i3) {
        RelativeLayout findViewById = (RelativeLayout) findViewById(i);
        findViewById.setTag(Integer.valueOf(i2));
        findViewById.setOnClickListener(this);
        this.tab3Badge = (TextView) findViewById.findViewById(ResourceIds.ViewIds.bottomTab3Badge);
    }

    private void initViews() {
        setOrientation(0);
        // Inflated without a parent, then added with explicit layout params.
        addView(((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(ResourceIds.LayoutIds.bottomBar, null),
                new LinearLayout.LayoutParams(-1, -2));
        bindTab(ResourceIds.ViewIds.bottomTab0Icon, 0, ResourceIds.StringIds.bottomTab0Label);
        bindTab(ResourceIds.ViewIds.bottomTab1Icon, 1, ResourceIds.StringIds.bottomTab1Label);
        bindBadgeTab2(ResourceIds.ViewIds.bottomTab2Layout, 2, ResourceIds.StringIds.bottomTab2Label);
        bindBadgeTab3(ResourceIds.ViewIds.bottomTab3Layout, 3, ResourceIds.StringIds.bottomTab3Label);
        bindTab(ResourceIds.ViewIds.bottomTab4Icon, 4, ResourceIds.StringIds.bottomTab4Label);
    }

    private void scheduleAutoHide() {
        // Each qualifying call queues another message without removing earlier ones, so repeated
        // calls can leave several pending; cancelAutoHide removes them all.
        if (this.selectedTab == 3 && this.tab3Badge.getVisibility() == 0) {
            this.handler.sendEmptyMessageDelayed(100, 3000);
        }
    }

    public void setSelectedTab(int i) {
        selectTab(i, false);
    }

    public void setBadgeCounts(int i, int i2) {
        if (this.tab2Badge != null) {
            this.appCount = i;
            this.updateCount = i2;
            // Example: setBadgeCounts(2, 3) stores 2 and 3 and shows "5"; a total of 0 or less
            // sets visibility 4 and leaves the old text. Nothing, not even the counts, is stored
            // while tab2Badge is null.
            i = this.appCount + this.updateCount;
            if (i <= 0) {
                this.tab2Badge.setVisibility(4);
            } else {
                this.tab2Badge.setText(String.valueOf(i));
                this.tab2Badge.setVisibility(0);
            }
        }
    }

    public void setNewAppListener(OnNewAppVisibility onNewAppVisibility) {
        this.newAppListener = onNewAppVisibility;
    }

    public void setSwitchListener(OnSwitchInnerContentListener onSwitchInnerContentListener) {
        this.switchListener = onSwitchInnerContentListener;
    }

    /**
     * A new array on each call: {appCount, updateCount}.
     */
    public int[] getBadgeCounts() {
        return new int[]{this.appCount, this.updateCount};
    }

    /**
     * Zeroes the app count and keeps updateCount; resetSecondBadge does the reverse.
     */
    public void resetFirstBadge() {
        setBadgeCounts(0, this.updateCount);
    }

    public void setTab3Badge(int i) {
        if (this.tab3Badge != null) {
            if (i <= 0) {
                this.tab3Badge.setVisibility(4);
            } else {
                this.tab3Badge.setText(String.valueOf(i));
                this.tab3Badge.setVisibility(0);
                // The listener is called only with true and only for a positive count; no call
                // here passes false.
                if (this.newAppListener != null) {
                    this.newAppListener.onVisibilityChanged(true);
                }
            }
            // Runs for every count, including 0, but schedules only when tab 3 is selected and the
            // badge's visibility is 0.
            scheduleAutoHide();
        }
    }

    public void resetSecondBadge() {
        setBadgeCounts(this.appCount, 0);
    }

    public void clearTab3Badge() {
        setTab3Badge(0);
    }

    public void cancelAutoHide() {
        this.handler.removeMessages(MSG_AUTO_HIDE);
    }

    @Override
    public void onClick(View view) {
        // Views without an Integer tag are ignored; tagged tabs go through selectTab with the
        // listener notified.
        Integer num = (Integer) view.getTag();
        if (num != null) {
            selectTab(num.intValue(), true);
        }
    }
}
