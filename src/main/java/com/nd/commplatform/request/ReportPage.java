/*
 * Shows a paged list of one user's friends. launch stores the user id and name in a message bundle
 * and opens the view. A cleared load reads them back in applyTitle, titles the view with the name,
 * binds the PageLoader and starts it only when a user id is present. Each page comes from
 * AccountManager.getFriendListByUin, has its nicknames rewritten by fillNickNames and is handed to
 * the PageLoader. The ListDataSource methods build the empty view, footer and rows, and tapping a
 * row opens that friend through ProfileLauncher.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdUserListItem;

import java.util.List;

public class ReportPage extends NdFrameInnerContent implements
        ListDataSource<NdFriendUserInfo> {

    public static final String ARG_UIN = "Uin";

    public static final String ARG_NAME = "Name";

    /**
     * Whose friends are listed; while it is null, onLoad never starts the pager.
     */
    private String uin;

    private String name;

    private ListView listView;

    /**
     * Bound in onLoad and given each page by the listener created in onPageStart.
     */
    private PageLoader<NdPageList<NdFriendUserInfo>, NdFriendUserInfo> pageLoader = new PageLoader<NdPageList<NdFriendUserInfo>, NdFriendUserInfo>();

    private ListPager<NdFriendUserInfo> resultAdapter = new ListPager<NdFriendUserInfo>();

    public ReportPage(Context context) {
        super(context);
    }

    public ReportPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rewrites every nickname in place with ActivityUtils.resolveDisplayName for the row's uin and
     * returns the same object. A null page or list passes through untouched.
     */
    private NdPageList<NdFriendUserInfo> fillNickNames(
            NdPageList<NdFriendUserInfo> pageList) {
        if (null != pageList) {
            List<NdFriendUserInfo> list = pageList.getList();
            if (null != list) {
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    NdFriendUserInfo info = list.get(i);
                    info.getBaseUserInfo()
                            .setNickName(
                                    ActivityUtils.resolveDisplayName(info
                                            .getBaseUserInfo().getUin(),
                                            info.getBaseUserInfo()
                                                    .getNickName()));
                }
            }
        }
        return pageList;
    }

    /**
     * Uses the same bundle id that applyTitle reads and removes; launching with a null name gives
     * the plain friends title.
     */
    public static void launch(String uin, String name) {
        MessageBundle args = new MessageBundle(3004);
        args.setAttr(ARG_UIN, uin);
        args.setAttr(ARG_NAME, name);
        ControlCenterManager.showView(112, args);
    }

    private void applyTitle() {
        // With no waiting bundle, the fields keep their earlier values. Removing the bundle
        // afterwards keeps it from being read again on a later load.
        MessageBundle args = ControlCenterManager.getCallback(3004);
        if (null != args) {
            uin = (String) args.getAttr(ARG_UIN);
            name = (String) args.getAttr(ARG_NAME);
        }
        ControlCenterManager.removeCallback(3004);
        // A non-null name is inserted into friends_title_format with String.format; a null one
        // falls back to the plain friends title.
        if (null != name) {
            titleText = super.getContext().getString(
                    ResourceIds.StringIds.friends_title_format);
            titleText = String.format(titleText, name);
        } else {
            titleText = super.getContext().getString(
                    ResourceIds.StringIds.friends_title);
        }
        notifyOuterShow();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Stored in listView because onLoad binds the pager to this list.
        listView = (ListView) inflater.inflate(ResourceIds.LayoutIds.list_view, null,
                false);
        return listView;
    }

    @Override
    protected void onPrepare() {
        Context context = super.getContext();
        // The default title here is shown until applyTitle replaces it on a cleared load.
        needsRefresh = true;
        needsReload = true;
        titleText = context.getString(ResourceIds.StringIds.friends_title);
        hasPanel = false;
        text = null;
        clickListener = null;
        showTitle = true;
        useScrollView = false;
    }

    @Override
    protected void onViewCreated(View contentView) {
    }

    @Override
    protected void onLoad(boolean cleared, int state) {
        // Only a cleared load rereads the arguments and rebinds the pager; other loads leave the
        // list as it is.
        if (cleared) {
            applyTitle();
            pageLoader.bind(super.getContext(), listView, this, resultAdapter);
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
        emptyView.showEmptyText(ResourceIds.StringIds.friends_empty);
    }

    @Override
    public View createFooter(LayoutInflater inflater) {
        return (NdListViewFooter) inflater.inflate(
                ResourceIds.LayoutIds.list_footer, null);
    }

    @Override
    public void bindFooter(View view, int state, int pageIndex,
            boolean hasData) {
        NdListViewFooter footer = (NdListViewFooter) view;
        footer.setLoading(hasData);
    }

    @Override
    public void unbindEmpty(View view) {
        ((NdListBlankView) view)
                .showMessage(ResourceIds.ColorIds.list_blank_background);
    }

    @Override
    public View createItemView(LayoutInflater inflater) {
        return (NdUserListItem) inflater.inflate(ResourceIds.LayoutIds.user_list_item, null);
    }

    @Override
    public ItemHolder createHolder(View itemView) {
        NdUserListItem userItem = (NdUserListItem) itemView;
        // Row mapping: checksum as identity, the friend's display name from ActivityUtils as hint,
        // uin as main text, and the friend's emotion text as description.
        return new ItemBinder<NdFriendUserInfo>(userItem,
                new ItemBinding<NdFriendUserInfo>() {
                    @Override
                    public String getIdentity() {
                        return value.getBaseUserInfo().getCheckSum();
                    }

                    @Override
                    public void setIdentity(String identity) {
                        value.getBaseUserInfo().setCheckSum(identity);
                    }

                    public String buildDescription() {
                        return value.getEmotion();
                    }

                    @Override
                    public String getHint() {
                        return ActivityUtils.getFriendDisplayName(getContext(),
                                value);
                    }

                    @Override
                    public String getText() {
                        return value.getBaseUserInfo().getUin();
                    }

                    @Override
                    public CharSequence getDescription() {
                        return buildDescription();
                    }
                });
    }

    @Override
    public void bindPlaceholder(ItemHolder holder) {
        ItemBinder<NdFriendUserInfo> binder = (ItemBinder<NdFriendUserInfo>) holder;
        binder.clear();
        binder.clear();
    }

    @Override
    public void bindItem(ItemHolder holder, NdFriendUserInfo item) {
        // Clearing before binding resets any state a reused row kept from its previous item.
        ItemBinder<NdFriendUserInfo> binder = (ItemBinder<NdFriendUserInfo>) holder;
        binder.clear();
        binder.bind(item);
    }

    @Override
    public void onPageStart(int pageIndex) {
        AccountManager mgr = AccountManager.getInstance();
        NdCallbackListener<NdPageList<NdFriendUserInfo>> listener = new NdCallbackListener<NdPageList<NdFriendUserInfo>>() {

            public void onPage(int res, NdPageList<NdFriendUserInfo> pageData) {
                // Nicknames are resolved before the pager receives the page.
                pageLoader.requestPage(this, res, fillNickNames(pageData));
            }

            @Override
            public void callback(int res, NdPageList<NdFriendUserInfo> pageData) {
                onPage(res, pageData);
            }
        };
        addGlobalListener(listener);

        NdPagination pagination = new NdPagination();
        // One-based for the request, so pager page 2 becomes page 3; the size comes from the
        // ListPager.
        pagination.setPageIndex(pageIndex + 1);
        pagination.setPageSize(resultAdapter.getPageSize());

        // The request uses the uin read in applyTitle.
        mgr.getFriendListByUin(uin, pagination, super.getContext(), listener);
    }

    @Override
    public void onItemClick(NdFriendUserInfo item, ItemHolder itemHolder) {
        // ProfileLauncher picks the page for the friend's uin, which may be user info, a profile
        // or settings depending on who is logged in.
        ProfileLauncher.openContact(item.getBaseUserInfo().getUin());
    }

}
