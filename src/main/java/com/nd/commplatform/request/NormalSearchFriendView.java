/*
 * Searches for users by id or by name and shows the matches as a paged list. saveSearchType stores
 * the chosen mode in a message bundle and opens the view. On a cleared load, applySearchType reads
 * the mode back, converts it to the request's type code and sets the title, then the PageLoader is
 * bound to the result list. The panel action refreshes the pager when the trimmed text differs
 * from the last keyword. Each page request sends the input text to AccountManager.findUser, and
 * nicknames are rewritten before the results reach the pager. Tapping a result opens that user
 * through ProfileLauncher.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdUserListItem;

import java.util.List;

public class NormalSearchFriendView extends NdFrameInnerContent implements
        ListDataSource<NdStrangerUserInfo> {

    private static final String TAG = "NdNormalSearchFriendView";

    private EditText searchInput;

    private ListView resultList;

    public static final String SEARCH_TYPE_KEY = "NormalSearchType";

    public static final int SEARCH_BY_UIN = 0;

    public static final int SEARCH_BY_NAME = 1;

    /**
     * Request type code set in applySearchType: 1 for a search by uin and 2 otherwise; it stays 0
     * until the first cleared load.
     */
    private int searchType;

    // 防止重复搜索相同关键词
    private String lastKeyword;

    private PageLoader<NdPageList<NdStrangerUserInfo>, NdStrangerUserInfo> pageLoader = new PageLoader<NdPageList<NdStrangerUserInfo>, NdStrangerUserInfo>();

    private ListPager<NdStrangerUserInfo> resultAdapter = new ListPager<NdStrangerUserInfo>();

    public NormalSearchFriendView(Context context) {
        super(context);
        // Starts empty so any non-empty keyword differs from it; onViewCreated later replaces it
        // with the input's initial text.
        lastKeyword = "";
    }

    /**
     * Replaces each nickname in place with ActivityUtils.resolveDisplayName of the user's uin and
     * current nickname, and returns the same page list. A null page or a null inner list is
     * returned unchanged.
     */
    private NdPageList<NdStrangerUserInfo> fillNickNames(
            NdPageList<NdStrangerUserInfo> pageList) {
        if (null != pageList) {
            List<NdStrangerUserInfo> strangerUserInfos = pageList.getList();
            if (null != strangerUserInfos) {
                int count = strangerUserInfos.size();
                for (int i = 0; i < count; i++) {
                    NdStrangerUserInfo info = strangerUserInfos.get(i);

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

    private void applySearchType() {
        // Without a stored bundle or type value, the search defaults to name.
        int type = SEARCH_BY_NAME;
        MessageBundle args = ControlCenterManager.getCallback(3001);
        if (null != args) {
            Integer intType = (Integer) args.getAttr(SEARCH_TYPE_KEY);
            if (null != intType) {
                type = intType;
            }
            // Removing the bundle after reading it means a later load without a new saveSearchType
            // falls back to the name search.
            ControlCenterManager.removeCallback(3001);
        }

        // the search request takes 1 for a search by uin and 2 otherwise
        if (SEARCH_BY_UIN == type)
            searchType = 1;
        else if (type == SEARCH_BY_NAME)
            searchType = 2;
        else
            searchType = 2;

        // searchType is always 1 or 2 here, so one of the two titles is always set.
        if (2 == searchType)
            titleText = super.getContext().getString(ResourceIds.StringIds.search_by_name_title);
        else if (1 == searchType) {
            titleText = super.getContext().getString(ResourceIds.StringIds.search_by_uin_title);
        }
        notifyOuterShow();
    }

    public static void saveSearchType(int type) {
        // Values other than SEARCH_BY_UIN and SEARCH_BY_NAME are ignored and open nothing. The
        // bundle id must match the one applySearchType reads.
        if (type == SEARCH_BY_UIN || type == SEARCH_BY_NAME) {
            MessageBundle args = new MessageBundle(3001);
            args.setAttr(SEARCH_TYPE_KEY, type);
            ControlCenterManager.showView(3003, args);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutIds.search_friend_normal, null, false);
    }

    @Override
    protected void onPrepare() {
        Context context = super.getContext();
        needsRefresh = true;
        needsReload = true;
        hasPanel = true;

        // hasPanel, text and clickListener together set up the search action defined below.
        text = context.getString(ResourceIds.StringIds.search);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchText = searchInput.getText().toString();
                // A blank or whitespace-only entry shows a toast and leaves the current results as
                // they are.
                if (searchText == null || "".equals(searchText.trim())) {
                    ToastHelper.showToast(getContext(),
                            ResourceIds.StringIds.search_keyword_empty);
                    return;
                }
                searchText = searchText.trim();
                // Repeating the last keyword does nothing, so pressing search twice on the same
                // word sends one refresh. A new keyword refreshes the pager and is then
                // remembered.
                if (!"".equals(searchText)
                        && !lastKeyword.equals(searchText)) {
                    pageLoader.refresh();
                    lastKeyword = searchText;
                }

            }
        };

        showTitle = true;
        useScrollView = false;
    }

    @Override
    protected void onViewCreated(View contentView) {
        searchInput = (EditText) contentView.findViewById(ResourceIds.ViewIds.search_input);
        // Seeding lastKeyword with any preset input text means that text alone will not trigger a
        // search.
        lastKeyword = searchInput.getText().toString();
        resultList = (ListView) contentView.findViewById(ResourceIds.ViewIds.search_result_list);
        contentView.setBackgroundResource(ResourceIds.ColorIds.search_background);
    }

    @Override
    protected void onLoad(boolean cleared, int state) {
        if (cleared) {
            applySearchType();
            pageLoader.bind(super.getContext(), resultList, this,
                    resultAdapter);
        }
        // Runs on every load, not only cleared ones, so the keyboard is dismissed each time the
        // view returns.
        searchInput.clearFocus();
        ControlCenterManager.hideSoftKeyboard();
    }

    @Override
    public View createEmptyView(LayoutInflater inflater) {
        return (NdListBlankView) inflater
                .inflate(ResourceIds.LayoutIds.list_blank, null);
    }

    @Override
    public void bindEmpty(View view, int state) {
        NdListBlankView emptyView = (NdListBlankView) view;
        emptyView.showEmptyText(ResourceIds.StringIds.search_result_empty);
    }

    @Override
    public View createFooter(LayoutInflater inflater) {
        return (NdListViewFooter) inflater.inflate(ResourceIds.LayoutIds.list_footer, null);
    }

    @Override
    public void bindFooter(View view, int state, int pageIndex,
            boolean hasData) {
        NdListViewFooter footer = (NdListViewFooter) view;
        footer.setLoading(hasData);

    }

    @Override
    public void unbindEmpty(View view) {
        ((NdListBlankView) view).showMessage(0);
    }

    @Override
    public View createItemView(LayoutInflater inflater) {
        NdUserListItem item = (NdUserListItem) inflater.inflate(ResourceIds.LayoutIds.user_list_item,
                null);
        item.setBackgroundResource(ResourceIds.DrawableIds.user_list_item_background);
        return item;
    }

    @Override
    public ItemHolder createHolder(View itemView) {
        NdUserListItem normalView = (NdUserListItem) itemView;
        // The binding maps a stranger onto the row: checksum as identity, nickname as hint, uin as
        // main text, and the description from ActivityUtils.getStrangerDescription.
        return new ItemBinder<NdStrangerUserInfo>(normalView,
                new ItemBinding<NdStrangerUserInfo>() {
                    @Override
                    public String getIdentity() {
                        return value.getBaseUserInfo().getCheckSum();
                    }

                    @Override
                    public void setIdentity(String identity) {
                        value.getBaseUserInfo().setCheckSum(identity);
                    }

                    public String buildDescription() {
                        return ActivityUtils.getStrangerDescription(
                                getContext(), value);
                    }

                    @Override
                    public String getHint() {
                        return value.getBaseUserInfo().getNickName();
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
        ((ItemBinder<NdStrangerUserInfo>) holder).clear();

    }

    @Override
    public void bindItem(ItemHolder holder, NdStrangerUserInfo item) {
        ((ItemBinder<NdStrangerUserInfo>) holder).bind(item);
    }

    @Override
    public void onPageStart(int pageIndex) {
        AccountManager mgr = AccountManager.getInstance();
        NdCallbackListener<NdPageList<NdStrangerUserInfo>> listener = new NdCallbackListener<NdPageList<NdStrangerUserInfo>>() {

            public void onPage(int res, NdPageList<NdStrangerUserInfo> pageData) {
                // Nicknames are resolved before the page reaches the pager, so the rows bind the
                // rewritten names.
                pageLoader.requestPage(this, res, fillNickNames(pageData));
            }

            @Override
            public void callback(int res, NdPageList<NdStrangerUserInfo> pageData) {
                onPage(res, pageData);
            }
        };
        addGlobalListener(listener);

        NdPagination pagination = new NdPagination();
        // Pages go out one-based: pager page 0 is sent as page 1.
        pagination.setPageIndex(pageIndex + 1);
        pagination.setPageSize(resultAdapter.getPageSize());

        // The query is the input field's current text as typed, read when each page is requested,
        // together with the searchType from the last cleared load.
        mgr.findUser(searchInput.getText().toString(), searchType, pagination,
                super.getContext(), listener);
    }

    @Override
    public void onItemClick(NdStrangerUserInfo item, ItemHolder holder) {
        // ProfileLauncher decides between user info, profile and settings for the clicked uin.
        ProfileLauncher.openContact(item.getBaseUserInfo().getUin());
    }

}
