/*
 * Shows strangers matching an NdAdvanceSearch condition and opens a contact's profile on a tap.
 * startSearch puts the condition into a MessageBundle with id 3012 and shows view 3006. On reload,
 * onLoad restores the condition, removes the bundle, binds the PageLoader and starts it only when
 * a condition was found. onPageStart sends the condition with a page numbered one above its index
 * to AccountManager.searchStrangers, and its listener resolves display names before the page
 * reaches the loader. Rows are bound through an ItemBinder that maps uin, nickname, description
 * and checksum.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAdvanceSearch;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdUserListItem;

import java.util.List;

public class StrangerSearchContent extends NdFrameInnerContent implements
		ListDataSource<NdStrangerUserInfo> {

	/**
	 * The key under which startSearch stores the condition and restoreSearchCondition reads it
	 * back.
	 */
	private static final String conditionKey = "Condition_Key";

	private ListView listView;
	private PageLoader<NdPageList<NdStrangerUserInfo>, NdStrangerUserInfo> pageLoader = new PageLoader<NdPageList<NdStrangerUserInfo>, NdStrangerUserInfo>();
	private ListPager<NdStrangerUserInfo> pageState = new ListPager<NdStrangerUserInfo>();
	/**
	 * Null until a bundle is restored. It keeps its last value if a later reload finds no bundle,
	 * and it is sent with every page request.
	 */
	private NdAdvanceSearch searchCondition = null;

	public StrangerSearchContent(Context context) {
		super(context);
	}

	public StrangerSearchContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Resolves each stranger's nickname from its uin and current nickname and writes it back in
	 * place. A null page or list comes through unchanged, and the same page object is returned.
	 */
	private NdPageList<NdStrangerUserInfo> fillNickNames(
			NdPageList<NdStrangerUserInfo> pageList) {
		if (pageList != null) {
			List<NdStrangerUserInfo> strangers = pageList.getList();
			if (strangers != null) {
				int size = strangers.size();
				for (int i = 0; i < size; ++i) {
					NdStrangerUserInfo userInfo = strangers.get(i);
					userInfo.getBaseUserInfo().setNickName(
							ActivityUtils.resolveDisplayName(userInfo
									.getBaseUserInfo().getUin(),
									userInfo.getBaseUserInfo().getNickName()));
				}
			}
		}

		return pageList;
	}

	/**
	 * Static so any page can open this one without holding an instance; the condition travels in
	 * the bundle until onLoad reads it.
	 */
	public static void startSearch(NdAdvanceSearch condition) {
		// The condition is stored under this page's id and read back when it loads
		MessageBundle params = new MessageBundle(3012);
		params.put(conditionKey, condition);
		ControlCenterManager.showView(3006, params);
	}

	/**
	 * The bundle is removed even when it was absent, so each startSearch condition is read by one
	 * reload only.
	 */
	private void restoreSearchCondition() {
		MessageBundle params = ControlCenterManager.getCallback(3012);
		if (params != null) {
			searchCondition = (NdAdvanceSearch) params.get(conditionKey);
		}
		ControlCenterManager.removeCallback(3012);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		listView = (ListView) inflater.inflate(ResourceIds.layout.list_view, null, false);
		return listView;
	}

	@Override
	protected void onPrepare() {
		Context context = super.getContext();

		needsRefresh = true;
		needsReload = true;
		titleText = context.getString(ResourceIds.string.stranger_search_title);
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
			// The condition is restored first so the null check below sees the value just read;
			// with no condition the loader is bound but no load starts.
			restoreSearchCondition();

			pageLoader.bind(super.getContext(), listView, this, pageState);

			if (searchCondition != null) {
				pageLoader.init();
			}
		}
	}

	@Override
	public View createEmptyView(LayoutInflater inflater) {
		return (NdListBlankView) inflater.inflate(ResourceIds.layout.list_blank_view, null);
	}

	@Override
	public void unbindEmpty(View listView) {
		((NdListBlankView) listView).showMessage(0);
	}

	@Override
	public View createFooter(LayoutInflater inflater) {
		return (NdListViewFooter) inflater.inflate(ResourceIds.layout.list_footer, null);
	}

	@Override
	public void bindEmpty(View listFooter, int state) {
		((NdListBlankView) listFooter).showEmptyText(ResourceIds.string.search_empty_text);
	}

	/**
	 * The loading indicator is on exactly when scrollStateIdle is true.
	 */
	@Override
	public void bindFooter(View listFooter, int pageIndex, int itemCount,
			boolean scrollStateIdle) {
		((NdListViewFooter) listFooter).setLoading(scrollStateIdle);
	}

	@Override
	public View createItemView(LayoutInflater inflater) {
		NdUserListItem item = (NdUserListItem) inflater.inflate(
				ResourceIds.layout.user_list_item, null);
		item.setBackgroundResource(ResourceIds.drawable.user_item_background);
		return item;
	}

	@Override
	public ItemHolder createHolder(View view) {
		// The uin fills the main text and the nickname the hint; setIdentity and getIdentity write
		// and read the checksum in the base user info.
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

					public String buildSummary() {
						// The description is built with the enclosing page's context.
						return ActivityUtils.getStrangerDescription(StrangerSearchContent.this.getContext(), value);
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

	@Override
	public void onItemClick(NdStrangerUserInfo item, ItemHolder holder) {
		// Only the uin goes to ProfileLauncher.
		String targetUin = item.getBaseUserInfo().getUin();
		ProfileLauncher.openContact(targetUin);
	}

	@Override
	public void onPageStart(int pageIndex) {
		AccountManager accountMana = AccountManager.getInstance();

		// Name resolution runs on the reply before requestPage, so the loader receives the changed
		// page.
		NdCallbackListener<NdPageList<NdStrangerUserInfo>> postAction = new NdCallbackListener<NdPageList<NdStrangerUserInfo>>() {

			@Override
			public void callback(int retCode, NdPageList<NdStrangerUserInfo> obj) {
				pageLoader.requestPage(this, retCode, fillNickNames(obj));
			}
		};

		registerCallback(postAction);
		// pageIndex 0 becomes page 1 in the request; the size comes from pageState.
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(pageIndex + 1);
		pagination.setPageSize(pageState.getPageSize());

		// searchCondition is sent as it was restored at load time.
		accountMana.searchStrangers(searchCondition, pagination,
				super.getContext(), postAction);
	}

}
