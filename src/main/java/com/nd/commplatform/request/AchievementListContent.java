/*
 * Shows a paged list of achievements for a uin and an app type, and opens the detail page when one
 * is tapped. The class is both the page frame and the ListDataSource for a PageLoader. onLoad with
 * needPrepare reads the 3007 bundle, binds the loader to the ListView, this source and a
 * ListPager, and calls init. The loader then calls onPageStart for each page, which asks
 * AccountManager.getAppAchieveList and hands the answer back through pageLoader.requestPage, while
 * the create and bind methods build and fill rows, placeholders, the empty view and the footer.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdUserListItem;

public class AchievementListContent extends NdFrameInnerContent implements
		ListDataSource<NdAppAchieveInfo> {
	private static final String UIN_KEY = "Uin";
	private static final String APP_KEY = "App";
	private ListView listView;

	private PageLoader<NdPageList<NdAppAchieveInfo>, NdAppAchieveInfo> pageLoader = new PageLoader<NdPageList<NdAppAchieveInfo>, NdAppAchieveInfo>();
	private ListPager<NdAppAchieveInfo> pageController = new ListPager<NdAppAchieveInfo>();

	private String uin;
	/**
	 * Starts as the current app id from AccountManager and is replaced by the App value of the
	 * 3007 bundle when one is given.
	 */
	private int appType;

	public AchievementListContent(Context context) {
		super(context);
		appType = AccountManager.getInstance().getAppId();
	}

	public AchievementListContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		appType = AccountManager.getInstance().getAppId();
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		// The inflated layout root is the ListView itself, so onViewCreated has nothing to look
		// up.
		listView = (ListView) inflater.inflate(ResourceIds.LayoutIds.achievement_list, null, false);
		return listView;
	}

	@Override
	protected void onPrepare() {
		Context context = super.getContext();

		needsRefresh = true;
		needsReload = true;

		titleText = context.getString(ResourceIds.StringIds.achievement_list_title);
		hasPanel = false;
		text = null;
		clickListener = null;

		showTitle = true;
		useScrollView = false;
	}

	@Override
	protected void onViewCreated(View view) {

	}

	/**
	 * Both openers put the same 3007 bundle that readArguments consumes. This one goes through
	 * launchControlCenter with a Context; the other goes through showView.
	 */
	public static void openAchievementList(Context context, String uin,
			int appType) {
		MessageBundle extras = new MessageBundle(3007);
		extras.setAttr(UIN_KEY, uin);
		extras.setAttr(APP_KEY, appType);
		ControlCenterManager.launchControlCenter(context,
				-1, 106, extras);
	}

	public static void openAchievementList(String uin, int appType) {
		MessageBundle extras = new MessageBundle(3007);
		extras.setAttr(UIN_KEY, uin);
		extras.setAttr(APP_KEY, appType);
		ControlCenterManager.showView(106, extras);

	}

	private void readArguments() {
		MessageBundle extras = ControlCenterManager.getCallback(3007);
		// Without a bundle, uin and appType keep their values; with a bundle that lacks App,
		// appType falls back to the current app id.
		if (extras != null) {
			uin = (String) extras.getAttr(UIN_KEY);
			Integer temp = (Integer) extras.getAttr(APP_KEY);
			if (temp != null) {
				appType = temp;
			} else {
				appType = AccountManager.getInstance().getAppId();
			}
		}
		ControlCenterManager.removeCallback(3007);
	}

	@Override
	public void onItemClick(NdAppAchieveInfo item, ItemHolder holder) {
		// The detail page receives this list's uin, so its share button depends on whether the
		// list belongs to the logged-in user.
		AchievementDetailContent.showAchievement(item, uin);
	}

	@Override
	public View createItemView(LayoutInflater inflater) {
		return (NdUserListItem) inflater.inflate(ResourceIds.LayoutIds.user_list_item, null);
	}

	@Override
	public void bindItem(ItemHolder holder, NdAppAchieveInfo item) {
		AchieveItemHolder presenter = (AchieveItemHolder) holder;
		// clear runs before bind so nothing from the holder's previous item stays on the row.
		presenter.clear();
		presenter.bind(item, false);
	}

	@Override
	public void bindPlaceholder(ItemHolder holder) {
		AchieveItemHolder presenter = (AchieveItemHolder) holder;
		presenter.clear();
		presenter.showLoading();
	}

	@Override
	public View createEmptyView(LayoutInflater inflater) {
		return (NdListBlankView) inflater.inflate(ResourceIds.LayoutIds.list_blank, null);
	}

	@Override
	public void bindEmpty(View holder, int position) {
		((NdListBlankView) holder).showEmptyText(ResourceIds.StringIds.achievement_list_empty);
	}

	@Override
	public void unbindEmpty(View holder) {
		((NdListBlankView) holder).showMessage(ResourceIds.ColorIds.list_blank_text);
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
		return new AchieveItemHolder((NdUserListItem) itemView,
				new ItemBinding<NdAppAchieveInfo>() {
					// Identity is the achievement checksum, and setIdentity writes it back into
					// the same NdAppAchieveInfo; the main text is the achievement id and the hint
					// is its name.
					@Override
					public String getIdentity() {
						return this.value.getCheckSum();
					}

					@Override
					public void setIdentity(String identity) {
						this.value.setCheckSum(identity);
					}

					public String getDescriptionText() {
						return this.value.getDescription();
					}

					@Override
					public String getHint() {
						return this.value.getAchievementName();
					}

					@Override
					public String getText() {
						return this.value.getAchievementId();
					}

					@Override
					public CharSequence getDescription() {
						return getDescriptionText();
					}
				});
	}

	@Override
	public void onPageStart(int pageIndex) {
		AccountManager manager = AccountManager.getInstance();
		NdCallbackListener<NdPageList<NdAppAchieveInfo>> listener = new NdCallbackListener<NdPageList<NdAppAchieveInfo>>() {
			public void onPageLoaded(int code,
					NdPageList<NdAppAchieveInfo> page) {
				// Every answer, including non-zero codes and null pages, goes to requestPage
				// together with this listener.
				pageLoader.requestPage(this, code, page);
			}

			@Override
			public void callback(int code,
					NdPageList<NdAppAchieveInfo> ret) {
				onPageLoaded(code, ret);
			}

		};
		addGlobalListener(listener);
		NdPagination pagination = new NdPagination();
		// The loader counts pages from 0 while the request counts from 1, so pageIndex 0 asks for
		// page 1.
		pagination.setPageIndex(pageIndex + 1);
		pagination.setPageSize(pageController.getPageSize());

		manager.getAppAchieveList(pagination, appType, uin, super.getContext(),
				listener);
	}

	@Override
	protected void onLoad(boolean needPrepare, int pageIndex) {
		if (needPrepare) {
			readArguments();
			// bind comes before init so the loader has the view, this data source and the pager
			// before it starts; passes without prepare do nothing.
			pageLoader.bind(super.getContext(), listView, this, pageController);
			pageLoader.init();
		}
	}
}
