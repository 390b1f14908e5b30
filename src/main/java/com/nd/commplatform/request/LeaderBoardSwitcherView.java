/*
 * Shows one leaderboard as a paged list under a header that holds the switcher and the viewer's
 * own rank. Arguments arrive through the control center bundle keyed 3002, which openLeaderBoard
 * and startLeaderBoard fill and readArguments consumes on the first load. PageLoader calls
 * onPageStart for each page, and the request carries the switcher's tab and sub-tab. The response
 * feeds both the list and fillHeader, which hands the total and the user's rank to the helper. A
 * tab change in the helper comes back as resetList, which reloads the list.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdRankPageList;
import com.nd.commplatform.entry.NdUserRankInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdLeaderBoardListItem;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;

import java.util.List;

public class LeaderBoardSwitcherView extends NdFrameInnerContent implements
		ListLoadable, ListDataSource<NdUserRankInfo> {

	/**
	 * Bundle keys shared by the two start methods and readArguments.
	 */
	public static final String KEY_LEADERBOARD_ID = "NdLeaderBoardSwitcherView_LeaderboardId";
	public static final String KEY_UIN = "NdLeaderBoardSwitcherView_Uin";

	private String leaderBoardId;
	private String uin;
	private ViewGroup container;
	private View headerView;
	private View topBar;
	private ListView listView;
	private LeaderBoardSwitcherHelper switcher = new LeaderBoardSwitcherHelper();
	private View emptyView;
	private View loadingView;
	private PageLoader<NdPageList<NdUserRankInfo>, NdUserRankInfo> pageLoader = new PageLoader<NdPageList<NdUserRankInfo>, NdUserRankInfo>();
	private ListPager<NdUserRankInfo> pageState = new ListPager<NdUserRankInfo>();

	public LeaderBoardSwitcherView(Context context) {
		super(context);
	}

	public LeaderBoardSwitcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces each entry's nickname in place with ActivityUtils.resolveDisplayName for its uin
	 * and returns the same object; a null page or list passes through unchanged.
	 */
	private NdRankPageList<NdUserRankInfo> fillNickNames(
			NdRankPageList<NdUserRankInfo> data) {
		if (data == null) {
			return data;
		}
		List<NdUserRankInfo> list = data.getList();
		if (list == null) {
			return data;
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			NdUserRankInfo rank = (NdUserRankInfo) list.get(i);
			rank.setNickName(ActivityUtils.resolveDisplayName(rank.getUin(), rank
					.getNickName()));
		}
		return data;
	}

	/**
	 * Both start methods put the id and uin into a bundle under 3002. This one launches the
	 * control center with it, while startLeaderBoard passes it to ControlCenterManager.showView.
	 */
	public static void openLeaderBoard(Context context, String leaderBoardId,
			String uin) {
		MessageBundle cb = new MessageBundle(3002);
		cb.put(KEY_LEADERBOARD_ID, leaderBoardId);
		cb.put(KEY_UIN, uin);
		ControlCenterManager.launchControlCenter(context, -1,
				109, cb);
	}

	public static void startLeaderBoard(String id, String uin) {
		MessageBundle cb = new MessageBundle(3002);
		cb.put(KEY_LEADERBOARD_ID, id);
		cb.put(KEY_UIN, uin);
		ControlCenterManager.showView(
				109, cb);
	}

	/**
	 * Picks between the primary and secondary switcher layouts in selectTab and onLoad.
	 */
	private boolean isLoggedIn() {
		return ControlCenterManager.isLandscape();
	}

	/**
	 * Inflates the primary switcher layout once, hands it to the helper, and binds it on every
	 * call. Nothing happens until readArguments has set a leaderboard id.
	 */
	private void showEmptyView() {
		if (leaderBoardId == null) {
			return;
		}
		if (emptyView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) super
					.getContext().getSystemService("layout_inflater");
			emptyView = layoutInflater.inflate(ResourceIds.LayoutIds.switcher_primary, null);
			switcher.setPrimaryView(emptyView);
		}
		switcher.bindPrimary();
	}

	/**
	 * Same pattern with the secondary layout.
	 */
	private void showLoadingView() {
		if (leaderBoardId == null) {
			return;
		}
		if (loadingView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) super
					.getContext().getSystemService("layout_inflater");
			loadingView = layoutInflater.inflate(ResourceIds.LayoutIds.switcher_secondary,
					null);
			switcher.setSecondaryView(loadingView);
		}
		switcher.bindSecondary();
	}

	/**
	 * The bundle is removed whether or not one was found, so a later screen does not read stale
	 * arguments.
	 */
	private void readArguments() {
		MessageBundle cb = ControlCenterManager
				.getCallback(3002);
		if (cb != null) {
			this.leaderBoardId = ((String) cb.get(KEY_LEADERBOARD_ID));
			this.uin = ((String) cb.get(KEY_UIN));
		}
		ControlCenterManager.removeCallback(3002);
	}

	/**
	 * Inflates the header alongside the content so createHeader can return it later to the page
	 * loader.
	 */
	@Override
	protected View createContentView(LayoutInflater layoutInflater) {
		headerView = layoutInflater.inflate(ResourceIds.LayoutIds.leaderboard_header, null);
		return layoutInflater.inflate(ResourceIds.LayoutIds.leaderboard_content, null);
	}

	/**
	 * Rebinds the switcher layout matching the current isLoggedIn result before the base class
	 * switches tabs.
	 */
	@Override
	public NdFrameInnerContent selectTab(int index) {

		if (isLoggedIn()) {
			showEmptyView();
		} else {
			showLoadingView();
		}

		return super.selectTab(index);

	}

	@Override
	protected void onPrepare() {
		this.needsRefresh = false;
		this.needsReload = false;
		this.hasPanel = false;
		this.text = null;
		this.clickListener = null;
		this.showTitle = true;
		this.useScrollView = false;
	}

	@Override
	protected void onViewCreated(View view) {
		container = (ViewGroup) view.findViewById(ResourceIds.ViewIds.switcher_container);
		listView = (ListView) view.findViewById(ResourceIds.ViewIds.leaderboard_list);
		topBar = view.findViewById(ResourceIds.ViewIds.rank_notice);
	}

	@Override
	public void bindEmpty(View view, int pageIndex) {
		((NdListBlankView) view).showEmptyText(ResourceIds.StringIds.leaderboard_empty);
	}

	@Override
	public void bindFooter(View view, int pageIndex, int itemIndex,
			boolean available) {
		((NdListViewFooter) view).setLoading(available);
	}

	/**
	 * PageLoader passes each page's response here. The rank entry from getT and the total count go
	 * to bindRank, and a null response binds with no rank and a zero total.
	 */
	@Override
	public void fillHeader(View view, int pageIndex, Object data) {
		NdRankPageList dt = (NdRankPageList) data;
		if (dt == null) {
			switcher.bindRank(pageIndex, null, 0);
		} else {
			switcher.bindRank(pageIndex, (NdUserRankInfo) dt
					.getT(), dt.getTotalCount());
		}
	}

	@Override
	public void bindPlaceholder(ItemHolder holder) {
		((LeaderBoardUserHolder) holder).reset();
	}

	@Override
	public void bindItem(ItemHolder holder, NdUserRankInfo info) {
		((LeaderBoardUserHolder) holder).bind(info);
	}

	/**
	 * A contact opens only for a logged-in account.
	 */
	@Override
	public void onItemClick(NdUserRankInfo item, ItemHolder holder) {
		if (AccountManager.getInstance().isLoggedIn()) {
			ProfileLauncher.openContact(item.getUin());
		}
	}

	/**
	 * Runs the wiring once, on the load that needs progress. Order matters: readArguments provides
	 * the id the show methods check, bindViews supplies the context and header widgets the bind
	 * methods use, and pageLoader.init runs last so the first request reads the bound tabs.
	 */
	@Override
	protected void onLoad(boolean needsProgress, int progressText) {
		if (needsProgress) {
			readArguments();
			this.switcher.setOwner(this);
			boolean loggedin = AccountManager.getInstance().isLoggedIn();
			String myUin = AccountManager.getInstance().getLoginUin();
			// Action buttons are hidden when logged out, or when the board's uin differs from the
			// logged-in one.
			if ((!loggedin) || (uin != null && !uin.equals(myUin))) {
				this.switcher.setShowButtons(false);
			}
			this.switcher.setContainer(this.container);
			this.switcher.setEmptyView(topBar);
			this.switcher.bindViews(this.headerView);
			this.pageLoader.setHeaderProvider(this);
			this.pageLoader.bind(super.getContext(), listView, this,
					pageState);
			this.switcher.setLeaderBoardId(this.leaderBoardId);
			if (isLoggedIn()) {
				showEmptyView();
			} else {
				showLoadingView();
			}
			this.pageLoader.init();
		}
	}

	@Override
	public View createEmptyView(LayoutInflater layoutInflater) {
		return (NdListBlankView) layoutInflater.inflate(ResourceIds.LayoutIds.list_blank, null);
	}

	@Override
	public ItemHolder createHolder(View view) {
		return new LeaderBoardUserHolder((NdLeaderBoardListItem) view);
	}

	/**
	 * Clears the uin kept from the last response, resets the blank view's message if no adapter
	 * exists yet, shows the loading header and reloads the pages.
	 */
	public void resetList() {
		this.switcher.setUin(null);
		if (!this.pageLoader.hasAdapter()) {
			((NdListBlankView)((ViewGroup) this.listView.getEmptyView()).getChildAt(0)).showMessage(0);
		}
		this.switcher.showPlaceholder();
		this.pageLoader.refresh();
	}

	/**
	 * Each request registers its listener globally and converts the loader's zero-based index to
	 * the one-based index of NdPagination, so page 0 is requested as 1.
	 */
	@Override
	public void onPageStart(int pageIndex) {
		AccountManager am = AccountManager.getInstance();
		NdCallbackListener callbackListener = new NdCallbackListener() {
			public void onPageLoaded(int responseCode,
					NdRankPageList<NdUserRankInfo> data) {
				// Nicknames are resolved before the loader stores the page, and the header
				// receives the same, already resolved object.
				pageLoader.requestPage(this, responseCode, fillNickNames(data));
				pageLoader.updateHeader(responseCode, data);
				// A failed response before any adapter exists shows the empty-board text.
				if ((!pageLoader.hasAdapter()) && responseCode != 0) {
					((NdListBlankView)((ViewGroup) listView.getEmptyView())
							.getChildAt(0)).showEmptyText(ResourceIds.StringIds.leaderboard_empty);
				}
				// A successful response may carry a uin in extras, which the helper keeps for the
				// action button.
				if (data != null && responseCode == 0) {
					String extras = data.getExtras();
					if (extras != null) {
						switcher.setUin(extras);
					}
				}
			}

			@Override
			public void callback(int responseCode, Object data) {
				onPageLoaded(responseCode,
						(NdRankPageList<NdUserRankInfo>) data);
			}
		};
		addGlobalListener(callbackListener);
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(pageIndex + 1);
		pagination.setPageSize(this.pageState.getPageSize());
		am.getUserRankList(pagination, leaderBoardId, uin, switcher
				.getSelectedTab(), switcher.getSubTab(), super.getContext(),
				callbackListener);
	}

	@Override
	public View createFooter(LayoutInflater layoutInflater) {
		return (NdListViewFooter) layoutInflater.inflate(
				ResourceIds.LayoutIds.list_footer, null);
	}

	@Override
	public void unbindEmpty(View blankView) {
		((NdListBlankView) blankView).showMessage(0);
	}

	@Override
	public View createItemView(LayoutInflater layoutInflater) {
		return (NdLeaderBoardListItem) layoutInflater.inflate(
				ResourceIds.LayoutIds.leaderboard_item, null);
	}

	/**
	 * Returns the header inflated in createContentView, so that method must have run first.
	 */
	@Override
	public View createHeader(LayoutInflater layoutInflater) {
		return headerView;
	}

}
