/*
 * Shows a paged list of strangers for one app id inside the content frame. launchForApp puts the
 * app id in message bundle 118 and asks the control center to show view 105. onPrepare then reads
 * the id back through loadArguments and consumes the bundle. On the first load the page loader is
 * bound to the list view, with this class as data source and listPager as adapter. onPageStart,
 * part of the ListDataSource contract, requests a page from the account manager and passes the
 * result to pageLoader.requestPage after the nicknames are resolved.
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

public class AppStrangerListContent extends NdFrameInnerContent implements ListDataSource<NdStrangerUserInfo> {

	private ListView listView;
	/**
	 * Drives the paging for listView; it is bound and initialised only on the first onLoad.
	 */
	private PageLoader<NdPageList<NdStrangerUserInfo>, NdStrangerUserInfo> pageLoader = new PageLoader<NdPageList<NdStrangerUserInfo>, NdStrangerUserInfo>();
	/**
	 * Besides acting as the adapter, it supplies the page size sent with every stranger-list
	 * request.
	 */
	private ListPager<NdStrangerUserInfo> listAdapter = new ListPager<NdStrangerUserInfo>();

	public AppStrangerListContent(Context context) {
		super(context);
	}

	public AppStrangerListContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static final String APPID_KEY = "appId";

	/**
	 * Stays 0 when no bundle was found, and onPageStart then sends no request at all.
	 */
	private int appId;

	/**
	 * Rewrites each item's nickname in place with ActivityUtils.resolveDisplayName(uin, nickname)
	 * and returns the same page object. A null page or a null list passes through unchanged, but
	 * every element and its base user info must be non-null.
	 */
	private NdPageList<NdStrangerUserInfo> fillNickNames(NdPageList<NdStrangerUserInfo> result) {
		if (result != null) {
			List<NdStrangerUserInfo> list = result.getList();
			if (list != null) {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					NdStrangerUserInfo info = list.get(i);
					info.getBaseUserInfo().setNickName(ActivityUtils.resolveDisplayName(info.getBaseUserInfo().getUin(), info.getBaseUserInfo().getNickName()));
				}
			}
		}
		return result;
	}

	/**
	 * The bundle must hold an Integer under "appId", because unboxing a null value throws. The
	 * bundle is removed whether or not it was found, so the id is consumed once.
	 */
	private void loadArguments() {
		MessageBundle ctx = ControlCenterManager.getCallback(118);
		if (ctx != null) {
			appId = (Integer) ctx.get(APPID_KEY);
		}
		ControlCenterManager.removeCallback(118);
	}

	/**
	 * Counterpart of loadArguments: both use bundle code 118 and the "appId" key, so they must be
	 * kept in step.
	 */
	public static void launchForApp(int appId) {
		MessageBundle ctx = new MessageBundle(118);
		ctx.put(APPID_KEY, appId);
		ControlCenterManager.showView(105, ctx);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		// The root of list_view is itself the ListView, which is what the cast relies on.
		View frame = inflater.inflate(ResourceIds.layout.list_view, null, false);
		listView = (ListView) frame;
		return frame;
	}

	@Override
	protected void onPrepare() {
		Context context = getContext();

		this.needsRefresh = true;
		this.needsReload = true;

		titleText = context.getString(ResourceIds.string.stranger_list_title);

		hasPanel = false;
		text = null;
		clickListener = null;

		showTitle = true;
		useScrollView = false;

		// Runs in onPrepare so that appId is already set when onLoad starts paging.
		loadArguments();
	}

	@Override
	protected void onViewCreated(View rootView) {
	}

	@Override
	protected void onLoad(boolean first, int pageIndex) {
		if (first) {
			// Binding happens only on the first load; later loads keep the existing loader and its
			// pages.
			pageLoader.bind(super.getContext(), listView, this, listAdapter);
			pageLoader.init();
		}
	}

	@Override
	public View createEmptyView(LayoutInflater inflater) {
		return (NdListBlankView) inflater.inflate(ResourceIds.layout.list_blank_view, null);
	}

	@Override
	public void bindEmpty(View blankView, int state) {
		((NdListBlankView) blankView).showEmptyText(ResourceIds.string.stranger_list_empty);
	}

	@Override
	public void unbindEmpty(View blankView) {
		((NdListBlankView) blankView).showMessage(ResourceIds.color.list_blank_text);
	}

	@Override
	public View createItemView(LayoutInflater inflater) {
		return (NdUserListItem) inflater.inflate(ResourceIds.layout.user_list_item, null);
	}

	@Override
	public ItemHolder createHolder(View view) {
		// The binding reads from the item currently bound to the row. The uin is shown as the
		// text, the nickname as the hint, ActivityUtils.getStrangerDescription as the description,
		// and the checksum serves as the identity.
		ItemBinder<NdStrangerUserInfo> binder = new ItemBinder<NdStrangerUserInfo>((NdUserListItem) view,
				new ItemBinding<NdStrangerUserInfo>() {
					@Override
					public String getIdentity() {
						return value.getBaseUserInfo().getCheckSum();
					}

					@Override
					public void setIdentity(String checkSum) {
						value.getBaseUserInfo().setCheckSum(checkSum);
					}

					public String buildDescription() {
						return ActivityUtils.getStrangerDescription(AppStrangerListContent.this.getContext(), value);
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
		return binder;
	}

	@Override
	public void bindPlaceholder(ItemHolder holder) {
		ItemBinder<NdStrangerUserInfo> itemHolder = (ItemBinder<NdStrangerUserInfo>) holder;
		itemHolder.clear();
		itemHolder.clear();
	}

	@Override
	public void bindItem(ItemHolder holder, NdStrangerUserInfo item) {
		ItemBinder<NdStrangerUserInfo> itemHolder = (ItemBinder<NdStrangerUserInfo>) holder;
		// The holder is cleared before binding so that a recycled row keeps nothing from its
		// previous item.
		itemHolder.clear();
		itemHolder.bind(item);
	}

	@Override
	public void onItemClick(NdStrangerUserInfo item, ItemHolder view) {
		// Clicks are ignored unless an account is logged in; otherwise the stranger's contact page
		// is opened by uin.
		if (AccountManager.getInstance().isLoggedIn()) {
			ProfileLauncher.openContact(item.getBaseUserInfo().getUin());
		}
	}

	@Override
	public View createFooter(LayoutInflater inflater) {
		return (NdListViewFooter) inflater.inflate(ResourceIds.layout.list_view_footer, null);
	}

	@Override
	public void bindFooter(View footer, int pageCount, int pageIndex, boolean loading) {
		((NdListViewFooter) footer).setLoading(loading);
	}

	@Override
	public void onPageStart(int pageIndex) {
		// With no app id there is no request, so no page ever arrives.
		if (appId != 0) {
			AccountManager accountManager = AccountManager.getInstance();

			// Set up listener for the page request.
			NdCallbackListener listener = new NdCallbackListener() {
				public void onPageLoaded(int responseCode, NdPageList<NdStrangerUserInfo> result) {
					// The listener itself is passed to requestPage alongside the code and the
					// nickname-filled page.
					pageLoader.requestPage(this, responseCode, fillNickNames(result));
				}

				@Override
				public void callback(int responseCode, Object result) {
					onPageLoaded(responseCode, (NdPageList<NdStrangerUserInfo>) result);
				}
			};

			// Send 'get stranger list' request.
			NdPagination pagination = new NdPagination();
			// The index received here is shifted up by one before sending, so index 0 goes out as
			// page 1.
			pagination.setPageIndex(pageIndex + 1);
			pagination.setPageSize(listAdapter.getPageSize());
			// The listener is registered with the frame before the request is sent, so it is
			// already in place when the response arrives.
			addGlobalListener(listener);
			accountManager.getStrangerList(appId, pagination, super.getContext(), listener);
		}
	}
}
