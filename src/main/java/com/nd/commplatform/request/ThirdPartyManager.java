/*
 * Lists the users of one third-party platform page by page and starts an invite for the user whose
 * info is tapped. openFriendList and closeFriendList put the platform into the 111 bundle and go
 * to view 3010 through showView or replaceView. onLoad with needPrepare reads that bundle, sets
 * the title from the platform name, binds a PageLoader to the ListView and calls init. onPageStart
 * requests each page from AccountManager.getThirdPlatformUsers with the platform type parsed as an
 * integer, and a per-row listener passes the tapped user to
 * ThirdPartyInviteContent.openThirdPartyInvite.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.entry.ThirdPlatformUserInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdInviteFriendListItem;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;

import java.util.ArrayList;
import java.util.List;

public class ThirdPartyManager extends NdFrameInnerContent implements
		ListDataSource<ThirdPlatformUserInfo> {
	private ListView listView;
	private PageLoader<NdPageList<ThirdPlatformUserInfo>, ThirdPlatformUserInfo> pageLoader = new PageLoader<NdPageList<ThirdPlatformUserInfo>, ThirdPlatformUserInfo>();
	private ListPager<ThirdPlatformUserInfo> pageController = new ListPager<ThirdPlatformUserInfo>();
	/**
	 * Set only by readArguments and read by onPageStart and the row listener, so onPageStart needs
	 * a prepare pass that found a bundle.
	 */
	private NdThirdPartyPlatform platform;

	public ThirdPartyManager(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.third_party_friend_list, null);
	}

	@Override
	protected void onPrepare() {
		super.getContext();

		needsRefresh = true;
		needsReload = true;

		// No title text is set here; readArguments fills it in from the platform name.
		hasPanel = false;

		showTitle = true;
		useScrollView = false;
	}

	@Override
	protected void onViewCreated(View view) {
		listView = (ListView) view.findViewById(ResourceIds.ViewIds.friend_list);
	}

	public static void openFriendList(NdThirdPartyPlatform platform) {
		MessageBundle extras = new MessageBundle(111);
		extras.setAttr("ndThirdPartyPlatform", platform);
		// Same bundle as closeFriendList. This one goes through showView, closeFriendList through
		// replaceView.
		ControlCenterManager.showView(3010, extras);
	}

	private void sendInvite(List<ThirdPlatformUserInfo> select,
			NdThirdPartyPlatform platform) {
		// Only the first user in the list is passed on, and the row listener builds a one-element
		// list each time.
		ThirdPartyInviteContent.openThirdPartyInvite(select.get(0), platform);
	}

	private void readArguments() {
		MessageBundle extras = ControlCenterManager.getCallback(111);
		// The title and notifyOuterShow follow only when a bundle is present, and the title string
		// is formatted with the platform name.
		if (extras != null) {
			platform = (NdThirdPartyPlatform) extras
					.getAttr("ndThirdPartyPlatform");
			titleText = getContext().getString(ResourceIds.StringIds.third_party_friend_title,
					platform.getName());
			notifyOuterShow();
		}
		// The bundle is removed whether or not it was found.
		ControlCenterManager.removeCallback(111);
	}

	public static void closeFriendList(NdThirdPartyPlatform platform) {
		MessageBundle extras = new MessageBundle(111);
		extras.setAttr("ndThirdPartyPlatform", platform);
		ControlCenterManager.replaceView(3010, extras);
	}

	/**
	 * Row taps do nothing here; invites start from the presenter's user-info listener set in
	 * createHolder.
	 */
	@Override
	public void onItemClick(ThirdPlatformUserInfo item, ItemHolder holder) {
	}

	@Override
	public View createItemView(LayoutInflater inflater) {
		return (NdInviteFriendListItem) inflater.inflate(ResourceIds.LayoutIds.invite_friend_list_item, null);
	}

	@Override
	public void bindItem(ItemHolder holder, ThirdPlatformUserInfo item) {
		ThirdPartyUserPresenter presenter = (ThirdPartyUserPresenter) holder;
		presenter.bind(item);
	}

	@Override
	public void bindPlaceholder(ItemHolder holder) {
		ThirdPartyUserPresenter presenter = (ThirdPartyUserPresenter) holder;
		presenter.clear();
	}

	@Override
	public View createEmptyView(LayoutInflater inflater) {
		return (NdListBlankView) inflater.inflate(ResourceIds.LayoutIds.list_blank, null);
	}

	@Override
	public void bindEmpty(View holder, int position) {
		((NdListBlankView) holder).showEmptyText(ResourceIds.StringIds.third_party_friend_list_empty);
	}

	@Override
	public void unbindEmpty(View holder) {
		((NdListBlankView) holder).showMessage(0);
	}

	@Override
	public View createFooter(LayoutInflater inflater) {
		return (NdListViewFooter) inflater.inflate(ResourceIds.LayoutIds.list_footer, null);
	}

	@Override
	public void bindFooter(View holder, int itemCount, int pageSize,
			boolean isLoading) {
		((NdListViewFooter) holder).setLoading(isLoading);
	}

	@Override
	public ItemHolder createHolder(View itemView) {
		ThirdPartyUserPresenter presenter = new ThirdPartyUserPresenter(
				(NdInviteFriendListItem) itemView);

		// Each holder gets its own listener, which ignores a null user and otherwise wraps it in a
		// one-element list for sendInvite with the current platform.
		presenter
				.setListener(new ThirdPartyUserPresenter.UserInfoClickListener<ThirdPlatformUserInfo>() {

					@Override
					public void onUserInfoClick(
							ThirdPlatformUserInfo userinfo) {
						if (userinfo != null) {
							List<ThirdPlatformUserInfo> selected = new ArrayList<ThirdPlatformUserInfo>();
							selected.add(userinfo);
							ThirdPartyManager.this.sendInvite(selected,
									platform);
						}

					}
				});

		return presenter;
	}

	@Override
	public void onPageStart(int pageIndex) {
		AccountManager manager = AccountManager.getInstance();
		NdCallbackListener<NdPageList<ThirdPlatformUserInfo>> listener = new NdCallbackListener<NdPageList<ThirdPlatformUserInfo>>() {
			public void onPageLoaded(int code,
					NdPageList<ThirdPlatformUserInfo> p) {
				// All answers, including non-zero codes and null pages, go straight to
				// requestPage.
				pageLoader.requestPage(this, code, p);
			}

			@Override
			public void callback(int code,
					NdPageList<ThirdPlatformUserInfo> ret) {
				onPageLoaded(code, ret);
			}

		};
		NdPagination pagination = new NdPagination();
		// Loader pages are zero-based and requests are one-based, so index 0 asks for page 1 with
		// the pager's page size.
		pagination.setPageIndex(pageIndex + 1);
		pagination.setPageSize(pageController.getPageSize());
		addGlobalListener(listener);

		// platform.getType() must hold a decimal integer string, or Integer.parseInt throws
		// NumberFormatException.
		manager.getThirdPlatformUsers(pagination,
				Integer.parseInt(platform.getType()), super.getContext(),
				listener);
	}

	@Override
	protected void onLoad(boolean needPrepare, int pageIndex) {
		if (needPrepare) {
			readArguments();
			// bind comes before init; a reload without prepare only calls notifyDataChanged.
			pageLoader.bind(super.getContext(), listView, this, pageController);
			pageLoader.init();
		}else{
			pageLoader.notifyDataChanged();
		}
	}
}
