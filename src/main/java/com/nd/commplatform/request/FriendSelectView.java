/*
 * Shows the local friend list as a selectable, single-page list and passes the chosen friend's uin
 * to a registered callback. onPrepare sets the frame flags, createContentView finds the ListView,
 * and onLoad, on a reload, binds the PageLoader to that ListView with this view as both data
 * source and choice listener. The loader then calls back into the ListDataSource methods.
 * onPageStart feeds it the whole local friend list as one page, and the create and bind methods
 * build and fill rows, footer and empty view. On selection, onItemsSelected takes the first item
 * and notifyFriendSelected writes its uin into the callback bundle before switching views.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdPayFriendListItem;

import java.util.List;

public class FriendSelectView extends NdFrameInnerContent implements
        ChoiceListener<ContactInfo>, ListDataSource<ContactInfo> {
    private static final String TAG = "NDPaySelectFriendView";

    /**
     * Drives paging and choice for the list; it is bound to the ListView, this data source and
     * pageCache only in onLoad when reloaded.
     */
    private PageLoader<NdPageList<ContactInfo>, ContactInfo> pageLoader = 
    	new PageLoader<NdPageList<ContactInfo>, ContactInfo>();
    private ListPager<ContactInfo> pageCache = new ListPager<ContactInfo>(100000);

    private ListView listView;

    public FriendSelectView(Context context) {
        super(context);
    }

    /**
     * The uin is written into the bundle returned for callback key 5002, and view 1207 is shown
     * only then; with no callback registered the call does nothing.
     */
    private void notifyFriendSelected(String fuin) {
        MessageBundle mb = ControlCenterManager.getCallback(5002);
        if (mb != null) {
            mb.setAttr("uin", fuin);
            ControlCenterManager.showView(1207, null);
        }
    }

    class FriendClickListener implements View.OnClickListener {
        public void onClick(View view) {
            if (!pageLoader.collectChecked()) {
                // 未选中好友时不做处理
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceIds.layout.pay_select_friend, null, false);
        listView = (ListView) view.findViewById(ResourceIds.id.friend_list);
        return view;
    }

    @Override
    protected void onPrepare() {
        // These inherited flags configure the frame: a bottom panel with the select-button text
        // and FriendClickListener, no title, and no scroll view, since the ListView scrolls
        // itself.
        needsRefresh = true;
        needsReload = true;
        titleText = getContext().getString(ResourceIds.string.select_friend_title);
        hasPanel = true;
        text = getContext().getString(ResourceIds.string.select_friend_button);
        clickListener = new FriendClickListener();
        showTitle = false;
        useScrollView = false;
    }

    @Override
    protected void onViewCreated(View contentView) {}

    @Override
    protected void onLoad(boolean reloaded, int loadFlag) {
        // Binding and init happen only on a reload, so a plain refresh keeps the loader's current
        // state.
        if (reloaded) {
            pageLoader.bind(super.getContext(), listView, this, pageCache);
            pageLoader.setChoiceMode(true, this);
            pageLoader.init();
        }
    }

    @Override
    public void onItemClick(ContactInfo object, ItemHolder holder) {}

    @Override
    public void bindPlaceholder(ItemHolder holder) {
        ((PayFriendItemHolder) holder).clear();
    }

    @Override
    public void bindItem(ItemHolder holder, ContactInfo object) {
        ((PayFriendItemHolder) holder).bind(object);
    }

    @Override
    public void onItemsSelected(ChoiceListener.ChoiceItem<ContactInfo>[] tris) {
        // A null or empty selection is ignored; when several items are chosen, only the first one
        // is used.
        if (tris == null || tris.length < 1) return;
        tris[0].value.getUin();
        notifyFriendSelected(tris[0].value.getUin());
    }

    @Override
    public View createEmptyView(LayoutInflater inflater) {
        return (NdListBlankView) inflater.inflate(ResourceIds.layout.list_blank, null);
    }

    @Override
    public View createFooter(LayoutInflater inflater) {
        return (NdListViewFooter) inflater.inflate(ResourceIds.layout.list_footer, null);
    }

    @Override
    public ItemHolder createHolder(View view) {
        // Each row holder pairs the inflated item view with a new FriendData; bindItem and
        // bindPlaceholder cast holders back to PayFriendItemHolder, so every holder must come from
        // here.
        return new PayFriendItemHolder((NdPayFriendListItem) view, new FriendData());
    }

    @Override
    public View createItemView(LayoutInflater inflater) {
        return (NdPayFriendListItem) inflater.inflate(ResourceIds.layout.pay_friend_item, null);
    }
    @Override
    public void unbindEmpty(View emptyView) {
        ((NdListBlankView) emptyView).showMessage(0);
    }

    @Override
    public void bindEmpty(View emptyView, int pageIndex) {
        ((NdListBlankView) emptyView).showEmptyText(ResourceIds.string.no_friends);
        // When the list turns out empty, the panel with the select button is switched off and the
        // outer frame is notified of the change.
        hasPanel = false;
        notifyOuterShow();
    }

    @Override
    public void bindFooter(View footer, int pageIndex, int pageCount,
            boolean isEnd) {
    	((NdListViewFooter) footer).setLoading(isEnd);
    }

    @Override
    public void onPageStart(int pageIndex) {
    	// 本地好友列表作为单页数据提供
    	List<ContactInfo> friends = AccountManager.getInstance().getLocalFriends();
    	// The whole list becomes a single page with index 1 and page size and total count both
    	// equal to the list size, so 7 friends give one page of 7. It is handed to the loader
    	// directly instead of being fetched.
    	NdPageList<ContactInfo> value = new NdPageList<ContactInfo>();
    	NdPagination pagination = new NdPagination();
    	pagination.setPageIndex(1);
    	pagination.setPageSize(friends.size());
    	value.setPagination(pagination);
    	value.setTotalCount(friends.size());
    	value.setList(friends);
    	pageLoader.requestPage(null, 0, value);
    }

    @Override
    public void onItemChecked(View itemView, boolean isChecked) {
    }

}
