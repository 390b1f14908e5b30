/*
 * Shows a paged list of a user's friend apps inside the shared frame. launch stores the user id
 * and name in a message bundle and asks for the view. When the view loads with cleared state,
 * applyTitle takes those arguments back and builds the title, and the PageLoader is bound to the
 * list, with this object as data source along with the ListPager. Each page request goes to
 * AccountManager.getFriendApps, and its callback hands the result to the PageLoader, while the
 * ListDataSource methods here build and fill the empty view, footer and item rows.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdFriendAppInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.widget.NdAppListItem;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;

public class AccountNavigator extends NdFrameInnerContent implements
        ListDataSource<NdFriendAppInfo> {

    public static final String ARG_UIN = "Uin";

    public static final String ARG_NAME = "Name";

    /**
     * Target user id from the launch arguments; while it is null the pager is never initialised.
     */
    private String uin;

    private String name;

    private ListView listView;

    /**
     * Bound in onLoad and fed each page result through requestPage from the listener built in
     * onPageStart.
     */
    private PageLoader<NdPageList<NdFriendAppInfo>, NdFriendAppInfo> pageLoader = new PageLoader<NdPageList<NdFriendAppInfo>, NdFriendAppInfo>();

    private ListPager<NdFriendAppInfo> resultAdapter = new ListPager<NdFriendAppInfo>();

    public AccountNavigator(Context context) {
        super(context);
    }

    public AccountNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The bundle id used here must match the one applyTitle reads and removes, or the view loads
     * without a user id.
     */
    public static void launch(String uin, String name) {
        MessageBundle args = new MessageBundle(3005);
        args.setAttr(ARG_UIN, uin);
        args.setAttr(ARG_NAME, name);
        ControlCenterManager.showView(111, args);
    }

    private void applyTitle() {
        // When no bundle is waiting, uin and name keep the values from an earlier load. The bundle
        // is removed either way, so a later load does not pick it up again.
        MessageBundle args = ControlCenterManager.getCallback(3005);
        if (null != args) {
            uin = (String) args.getAttr(ARG_UIN);
            name = (String) args.getAttr(ARG_NAME);
        }
        ControlCenterManager.removeCallback(3005);
        // With a name, the title is the format string filled with it; without one, the plain title
        // from onPrepare is set again.
        if (null != name) {
            titleText = super.getContext().getString(
                    ResourceIds.StringIds.friend_apps_title_format);
            titleText = String.format(titleText, name);
        } else {
            titleText = super.getContext().getString(
                    ResourceIds.StringIds.friend_apps_title);
        }
        notifyOuterShow();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Kept in a field because onLoad binds the pager to this list.
        listView = (ListView) inflater.inflate(ResourceIds.LayoutIds.list_view, null);
        return listView;
    }

    @Override
    protected void onPrepare() {
        Context context = super.getContext();
        // The title here is a default that applyTitle replaces once the launch arguments are read.
        needsRefresh = true;
        needsReload = true;
        titleText = context.getString(ResourceIds.StringIds.friend_apps_title);
        hasPanel = false;
        text = null;
        clickListener = null;
        showTitle = true;
        useScrollView = false;
    }

    @Override
    protected void onViewCreated(View contentView2) {
    }

    @Override
    protected void onLoad(boolean cleared, int state) {
        if (cleared) {
            applyTitle();
            pageLoader.bind(super.getContext(), listView, this,
                    resultAdapter);
            // Without a user id, init is skipped and no page is requested.
            if (null != uin) {
                pageLoader.init();
            }
        }
    }

    @Override
    public View createEmptyView(LayoutInflater inflater) {
        return (NdListBlankView) inflater
                .inflate(ResourceIds.LayoutIds.list_blank, null);
    }

    @Override
    public void bindEmpty(View view, int state) {
        NdListBlankView emptyView = (NdListBlankView) view;
        emptyView.showEmptyText(ResourceIds.StringIds.friend_apps_empty);
    }

    @Override
    public View createFooter(LayoutInflater inflater) {
        return (NdListViewFooter) inflater
                .inflate(ResourceIds.LayoutIds.list_footer, null);
    }

    @Override
    public void bindFooter(View view, int state, int pageIndex,
            boolean hasData) {
        NdListViewFooter footer = (NdListViewFooter) view;
        // The footer's loading state follows the hasData value passed by the pager.
        footer.setLoading(hasData);

    }

    @Override
    public void unbindEmpty(View view) {
        ((NdListBlankView) view)
                .showMessage(ResourceIds.ColorIds.list_blank_background);
    }

    @Override
    public View createItemView(LayoutInflater inflater) {
        return (NdAppListItem) inflater.inflate(ResourceIds.LayoutIds.app_list_item, null);
    }

    @Override
    public ItemHolder createHolder(View itemView) {
        return new AppListItemHolder((NdAppListItem) itemView);
    }

    @Override
    public void bindPlaceholder(ItemHolder holder) {
        ((AppListItemHolder) holder).reset();

    }

    @Override
    public void bindItem(ItemHolder holder, NdFriendAppInfo item) {

        ((AppListItemHolder) holder).bind(item);
    }

    @Override
    public void onPageStart(int pageIndex) {
        AccountManager mgr = AccountManager.getInstance();
        // The listener only forwards the result code and page to the pager, which also receives
        // the listener itself.
        NdCallbackListener<NdPageList<NdFriendAppInfo>> listener = new NdCallbackListener<NdPageList<NdFriendAppInfo>>() {

            public void onPage(int res, NdPageList<NdFriendAppInfo> pageData) {
                pageLoader.requestPage(this, res, pageData);
            }

            @Override
            public void callback(int res,
                    NdPageList<NdFriendAppInfo> pageData) {
                onPage(res, pageData);
            }
        };
        addGlobalListener(listener);

        NdPagination pagination = new NdPagination();
        // The request receives pageIndex + 1, so the pager's page 0 goes out as page 1. The page
        // size comes from the ListPager, so the requests and the display agree.
        pagination.setPageIndex(pageIndex + 1);
        pagination.setPageSize(resultAdapter.getPageSize());

        mgr.getFriendApps(uin, pagination, super.getContext(), listener);
    }

    @Override
    public void onItemClick(NdFriendAppInfo item, ItemHolder itemHolder) {
        // Clicking a row passes that app's id to AppKeyNotifier.
        AppKeyNotifier.notifyAppKey(item.getAppInfo().getAppId());
    }

}
