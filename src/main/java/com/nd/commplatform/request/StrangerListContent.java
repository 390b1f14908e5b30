/*
 * Shows a paged list of strangers from AccountManager.getStrangerPage and opens a contact's
 * profile when a row is tapped. requestStrangerList shows view 3002. On reload, onLoad binds the
 * PageLoader to the list view, this data source and the ListPager, then calls init. onPageStart
 * requests a page numbered one above its index, and the listener resolves display names before
 * handing the page to the loader. Rows are NdUserListItem views bound through an ItemBinder whose
 * ItemBinding reads uin, nickname, description and checksum from the stranger's base user info.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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

public class StrangerListContent extends NdFrameInnerContent implements ListDataSource<NdStrangerUserInfo>{
	
	private ListView listView;
	private PageLoader<NdPageList<NdStrangerUserInfo>, NdStrangerUserInfo> pageLoader = new PageLoader<NdPageList<NdStrangerUserInfo>, NdStrangerUserInfo>();
	private ListPager<NdStrangerUserInfo> pageState = new ListPager<NdStrangerUserInfo>();
	
	/**
	 * Writes each resolved display name back into its entry and returns the same page object. A
	 * null page returns null, and a page whose list is null returns unchanged.
	 */
	private NdPageList<NdStrangerUserInfo> fillNickNames(NdPageList<NdStrangerUserInfo> pageList) {
		if (pageList != null) {
			List<NdStrangerUserInfo> strangers = pageList.getList();
			if (strangers != null) {
				int size = strangers.size();
				for (int i = 0; i < size; ++i) {
					NdStrangerUserInfo userInfo = strangers.get(i);
					userInfo.getBaseUserInfo().setNickName(
							ActivityUtils.resolveDisplayName(
									userInfo.getBaseUserInfo().getUin(),
									userInfo.getBaseUserInfo().getNickName()));
				}
			}
		}
		
		return pageList;
	}
	
	/**
	 * No bundle is passed because this page reads none.
	 */
	public static void requestStrangerList() {
		ControlCenterManager.showView(3002, null);
	}
	
	public StrangerListContent(Context context) {
		super(context);
	}
	
	public StrangerListContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
	protected View createContentView(LayoutInflater inflater) {
		listView = (ListView)inflater.inflate(ResourceIds.layout.list_view, null, false);
		return listView;
	}

	@Override
	protected void onPrepare() {
		Context context = super.getContext();

		needsRefresh = true;
		needsReload = true;
		titleText = context.getString(ResourceIds.string.stranger_list_title);
		hasPanel = false;
		text = null;
		clickListener = null;
		showTitle = true;
		useScrollView = false;
	}

	@Override
	protected void onViewCreated(View view) {
		setBackgroundResource(ResourceIds.color.list_background);
	}

	@Override
	protected void onLoad(boolean reload, int errcode) {
		if (reload) {
			pageLoader.bind(super.getContext(), listView, this, pageState);

			pageLoader.init();
		}		
	}

	@Override
	public View createEmptyView(LayoutInflater inflater) {
		return (NdListBlankView) inflater
				.inflate(ResourceIds.layout.list_blank_view, null);
	}

	@Override
	public void unbindEmpty(View listView) {
		((NdListBlankView) listView).showMessage(0);
	}
	
	@Override
	public View createFooter(LayoutInflater inflater) {
		return (NdListViewFooter) inflater
				.inflate(ResourceIds.layout.list_footer, null);
	}
	
	@Override
	public void bindEmpty(View listFooter, int state) {
		((NdListBlankView) listFooter).showEmptyText(ResourceIds.string.stranger_list_empty_text);
	}

	@Override
	public void bindFooter(View listFooter, int pageIndex, int itemCount, boolean scrollStateIdle) {
		((NdListViewFooter) listFooter).setLoading(scrollStateIdle);
	}

	@Override
	public View createItemView(LayoutInflater inflater) {
		NdUserListItem item = (NdUserListItem) inflater.inflate(
				ResourceIds.layout.user_list_item, null);
		// Every row gets the item background drawable when it is inflated.
		item.setBackgroundResource(ResourceIds.drawable.user_item_background);
		return item;
	}

	@Override
	public ItemHolder createHolder(View view) {
		// The binding maps uin to the main text, nickname to the hint and the ActivityUtils
		// description to the description. Its identity is the checksum, which setIdentity writes
		// back into the same base user info.
		return new ItemBinder<NdStrangerUserInfo>((NdUserListItem) view,
				new ItemBinding<NdStrangerUserInfo>() {
					@Override
					public String getText() {
						return value.getBaseUserInfo().getUin();
					}

					@Override
					public String getHint() {
						return value.getBaseUserInfo().getNickName();
					}

					@Override
					public CharSequence getDescription() {
						return buildSummary();
					}

					// Takes the context from the enclosing page for the description text.
					public String buildSummary() {
						return ActivityUtils.getStrangerDescription(StrangerListContent.this.getContext(), value);
					}

					@Override
					public void setIdentity(String checkSum) {
						value.getBaseUserInfo().setCheckSum(checkSum);
					}

					@Override
					public String getIdentity() {
						return value.getBaseUserInfo().getCheckSum();
					}
				});
	}

	@Override
	public void bindItem(ItemHolder holder, NdStrangerUserInfo item) {
		((ItemBinder<NdStrangerUserInfo>) holder).bind(item);
	}

	@Override
	public void bindPlaceholder(ItemHolder holder) {
		((ItemBinder<NdStrangerUserInfo>) holder).clear();
	}

	/**
	 * Only the uin is passed to ProfileLauncher; nickname and checksum are not.
	 */
	@Override
	public void onItemClick(NdStrangerUserInfo item, ItemHolder holder) {
		
		String targetUin = item.getBaseUserInfo().getUin();
		ProfileLauncher.openContact(targetUin);
	}

	@Override
	public void onPageStart(int pageIndex) {
		AccountManager accountMana = AccountManager.getInstance();

		// The listener hands itself, the return code and the name-resolved page to requestPage.
		NdCallbackListener<NdPageList<NdStrangerUserInfo>> postAction = new NdCallbackListener<NdPageList<NdStrangerUserInfo>>() {

			@Override
			public void callback(int retCode, NdPageList<NdStrangerUserInfo> obj) {
				pageLoader.requestPage(this, retCode,fillNickNames(obj));
			}
		};
		
		registerCallback(postAction);

		// The request number is pageIndex plus one, so index 1 asks for page 2, with the page size
		// the pager holds.
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(pageIndex + 1);
		pagination.setPageSize(pageState.getPageSize());
	
		accountMana.getStrangerPage(pagination,
				super.getContext(), postAction);
	}

}
