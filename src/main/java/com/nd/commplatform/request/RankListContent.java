/*
 * Lists the rank categories of one app and opens a leaderboard when a row is picked. Before
 * showing, a logged-in session uploads the scores cached in UserRankFile. On the first load
 * restoreArguments takes the uin and app id from the bundle keyed 3008, which startRankPage fills.
 * PageLoader then calls onPageStart, which fetches the list for that app id and passes the result
 * back to the loader. A row click starts the leaderboard view for the row's id and this screen's
 * uin.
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
import com.nd.commplatform.entry.NdRankInfo;
import com.nd.commplatform.entry.NdUploadRankInfo;
import com.nd.commplatform.widget.NdCategoryPlusImageItem;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;

import java.util.List;

public class RankListContent extends NdFrameInnerContent implements
		ListDataSource<NdRankInfo> {

	/**
	 * Page size handed to the ListPager.
	 */
	private static final int PAGE_SIZE = 100;
	private static final String KEY_UIN = "Uin";
	private static final String KEY_APP = "App";

	private String uin;
	private ListView listView;
	private PageLoader<NdPageList<NdRankInfo>, NdRankInfo> pageLoader = new PageLoader<NdPageList<NdRankInfo>, NdRankInfo>();
	private ListPager<NdRankInfo> pageState = new ListPager<NdRankInfo>(
			PAGE_SIZE);
	/**
	 * Starts as the logged-in app id; restoreArguments may replace it.
	 */
	private int appId = AccountManager.getInstance().getAppId();

	public RankListContent(Context context) {
		super(context);
	}

	public RankListContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void startRankPage(String uin, int appId) {
		MessageBundle cb = new MessageBundle(3008);
		cb.put(KEY_UIN, uin);
		cb.put(KEY_APP, appId);
		ControlCenterManager.showView(108, cb);
	}

	// Uploads the locally cached scores and clears the cache once the upload succeeds.
	private void uploadRanks() {
		// On a failed upload the cache is left as it is, so it stays available for the next upload
		// attempt.
		final UserRankFile store = new UserRankFile(getContext());
		List<NdUploadRankInfo> ranks = store.toUploadList();
		NdCallbackListener listener = new NdCallbackListener() {
			@Override
			public void callback(int responseCode, Object data) {
				if (responseCode == 0) {
					// The emptied store is written back so the cleared state is kept on disk.
					store.clear();
					store.saveToFile(getContext());
				}

			}
		};
		addGlobalListener(listener);
		AccountManager.getInstance().uploadRank(ranks, getContext(), listener);
	}

	/**
	 * Each value falls back on its own. A bundle with a uin but no app id keeps that uin and takes
	 * the app id from AccountManager; without a bundle, both come from the logged-in account. The
	 * bundle is removed afterwards either way.
	 */
	private void restoreArguments() {
		MessageBundle cb = ControlCenterManager
				.getCallback(3008);
		if (cb != null) {
			String uin = (String) cb.get(KEY_UIN);
			if (uin != null) {
				this.uin = uin;
			} else {
				this.uin = AccountManager.getInstance().getLoginUin();
			}
			Integer app = (Integer) cb.get(KEY_APP);
			if (null != app) {
				appId = app.intValue();
			} else {
				appId = AccountManager.getInstance().getAppId();
			}
		} else {
			this.uin = AccountManager.getInstance().getLoginUin();
			appId = AccountManager.getInstance().getAppId();
		}
		ControlCenterManager.removeCallback(3008);
	}

	@Override
	protected View createContentView(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(ResourceIds.LayoutIds.rank_category_content, null);
	}

	/**
	 * Sets the base frame's flags and title; refresh and reload are enabled here, unlike in the
	 * leaderboard view.
	 */
	@Override
	protected void onPrepare() {
		if (AccountManager.getInstance().isLoggedIn()) {
			uploadRanks();
		}
		Context context = super.getContext();
		this.needsRefresh = true;
		this.needsReload = true;
		this.titleText = context.getString(ResourceIds.StringIds.rank_title);
		this.hasPanel = false;
		this.text = null;
		this.clickListener = null;
		this.showTitle = true;
		this.useScrollView = false;
	}

	@Override
	protected void onViewCreated(View view) {
		listView = (ListView) findViewById(ResourceIds.ViewIds.rank_category_list);
	}

	@Override
	public void bindEmpty(View view, int pageIndex) {
		((NdListBlankView) view).showEmptyText(ResourceIds.StringIds.rank_category_empty);
	}

	@Override
	public void bindFooter(View view, int pageIndex, int itemIndex,
			boolean available) {
		((NdListViewFooter) view).setLoading(available);
	}

	@Override
	public void bindPlaceholder(ItemHolder holder) {
		((LeaderBoardCategoryHolder) holder).reset();
	}

	@Override
	public void bindItem(ItemHolder holder, NdRankInfo info) {
		((LeaderBoardCategoryHolder) holder).bind(info);
	}

	/**
	 * Passes this screen's uin, so the leaderboard opens for the same user whose categories are
	 * listed.
	 */
	@Override
	public void onItemClick(NdRankInfo item, ItemHolder holder) {
		LeaderBoardSwitcherView.startLeaderBoard(item.getLeaderBoardId(), uin);
	}

	/**
	 * Restores arguments and binds the loader only on the load that needs progress, and init must
	 * follow bind.
	 */
	@Override
	protected void onLoad(boolean needsProgress, int progressText) {
		if (needsProgress) {
			restoreArguments();
			this.pageLoader.bind(super.getContext(), listView, this,
					pageState);
			this.pageLoader.init();
		}
	}

	@Override
	public View createEmptyView(LayoutInflater layoutInflater) {
		return (NdListBlankView) layoutInflater.inflate(ResourceIds.LayoutIds.list_blank, null);
	}

	@Override
	public ItemHolder createHolder(View view) {
		return new LeaderBoardCategoryHolder((NdCategoryPlusImageItem) view);
	}

	/**
	 * Registers the response listener globally and forwards each response to the loader; the
	 * request is made by app id.
	 */
	@Override
	public void onPageStart(int pageIndex) {
		AccountManager am = AccountManager.getInstance();
		NdCallbackListener callbackListener = new NdCallbackListener() {
			public void onPageLoaded(int responseCode, NdPageList<NdRankInfo> data) {
				pageLoader.requestPage(this, responseCode, data);
			}

			@Override
			public void callback(int responseCode, Object data) {
				onPageLoaded(responseCode, (NdPageList<NdRankInfo>) data);
			}
		};
		addGlobalListener(callbackListener);
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(pageIndex + 1);
		pagination.setPageSize(pageState.getPageSize());
		am.getRankList(appId, super.getContext(), callbackListener);
	}

	@Override
	public View createFooter(LayoutInflater layoutInflater) {
		return (NdListViewFooter) layoutInflater
				.inflate(ResourceIds.LayoutIds.list_footer, null);
	}

	@Override
	public void unbindEmpty(View blankView) {
		((NdListBlankView) blankView).showMessage(0);
	}

	@Override
	public View createItemView(LayoutInflater layoutInflater) {
		return (NdCategoryPlusImageItem) layoutInflater
				.inflate(ResourceIds.LayoutIds.rank_category_item, null);
	}

}
