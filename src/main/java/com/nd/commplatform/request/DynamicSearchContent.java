/*
 * Shows the activity entries of a single user chosen by the caller of startDynamicSearch. That
 * method packs uin, name and checksum into a MessageBundle with id 3015 and shows view 121. On
 * reload, onLoad reads the bundle back through restoreSearchFields, removes it, binds the
 * PageLoader and starts it only when a uin is set. Each onPageStart requests one page for that
 * uin, and its listener stamps the stored uin, name and checksum onto every entry before
 * converting the page and passing it to the loader.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.DynamicInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdUserFangleExtItem;

import java.util.List;

public class DynamicSearchContent extends NdFrameInnerContent implements
		ListDataSource<ActivityItem> {

	protected PageLoader<NdPageList<ActivityItem>, ActivityItem> pageLoader = new PageLoader<NdPageList<ActivityItem>, ActivityItem>();
	private ListPager<ActivityItem> pageState = new ListPager<ActivityItem>();
	private ListView listView;

	/**
	 * Filled from the bundle in restoreSearchFields; uin also decides whether loading starts and
	 * is the key of every page request.
	 */
	private String uin;
	private String name;
	private String checksum;
	
	private static final String UIN_KEY = "Uin";
	private static final String NAME_KEY = "Name";
	private static final String CHECK_KEY = "check";

	public DynamicSearchContent(Context context) {
		super(context);
	}

	// Every entry belongs to the searched user, so it takes that user's data
	private void applySearchFields(NdPageList<DynamicInfo> dynamicList) {
		// A null page or null list passes through untouched. Otherwise every entry is overwritten,
		// even with null if a field was missing from the bundle.
		if (dynamicList != null) {
			List<DynamicInfo> fangles = dynamicList.getList();
			if (fangles != null) {
				int size = fangles.size();
				for (int i = 0; i < size; ++i) {
					DynamicInfo fangle = fangles.get(i);
					fangle.setChecksum(checksum);
					fangle.setNickName(name);
					fangle.setUin(uin);
				}
			}
		}
	}

	/**
	 * The three values travel in a bundle and are read in onLoad; none is checked here.
	 */
	public static void startDynamicSearch(String uin, String name, String checksum) {
		
		MessageBundle params = new MessageBundle(3015);
		params.put(UIN_KEY, uin);
		params.put(NAME_KEY, name);
		params.put(CHECK_KEY, checksum);
		ControlCenterManager.showView(121, params);
	}

	/**
	 * The bundle is removed whether or not it was found, so a reload without a new
	 * startDynamicSearch keeps the fields from the previous read.
	 */
	private void restoreSearchFields() {
		MessageBundle params = 
			ControlCenterManager.getCallback(3015);
		
		if (params != null) {
			uin = (String)params.get(UIN_KEY);
			name = (String)params.get(NAME_KEY);
			checksum = (String)params.get(CHECK_KEY); 
		}
		
		ControlCenterManager.removeCallback(3015);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		listView = (ListView) inflater.inflate(ResourceIds.layout.dynamic_list_view, null,
				false);
		return listView;
	}

	@Override
	protected void onPrepare() {
		Context context = super.getContext();

		needsRefresh = true;
		needsReload = true;
		titleText = context.getString(ResourceIds.string.dynamic_title);
		hasPanel = false;
		text = null;
		clickListener = null;
		showTitle = true;
		useScrollView = false;
	}

	@Override
	protected void onViewCreated(View view) {

	}

	@Override
	protected void onLoad(boolean reload, int errcode) {
		if (reload) {
			// Fields are restored before the bind and the uin check; without a uin the loader is
			// bound but no page is requested from here.
			restoreSearchFields();

			pageLoader.bind(super.getContext(),
					listView, this, pageState);

			if (uin != null) {
				pageLoader.init();
			}
		}
	}

	@Override
	public View createEmptyView(LayoutInflater inflater) {
		return (NdListBlankView) inflater.inflate(ResourceIds.layout.list_blank_view,
				null);
	}

	@Override
	public void unbindEmpty(View listView) {
		((NdListBlankView) listView)
				.showMessage(ResourceIds.color.blank_background);
	}

	@Override
	public View createFooter(LayoutInflater inflater) {
		return (NdListViewFooter) inflater.inflate(ResourceIds.layout.list_footer,
				null);
	}

	@Override
	public void bindEmpty(View listFooter, int state) {
		((NdListBlankView) listFooter).showEmptyText(ResourceIds.string.dynamic_empty_text);
	}

	@Override
	public void bindFooter(View listFooter, int pageIndex, int itemCount,
			boolean scrollStateIdle) {
		((NdListViewFooter) listFooter).setLoading(scrollStateIdle);
	}

	@Override
	public View createItemView(LayoutInflater inflater) {
		NdUserFangleExtItem item = (NdUserFangleExtItem) inflater
				.inflate(ResourceIds.layout.user_fangle_ext_item, null);

		return item;
	}

	@Override
	public ItemHolder createHolder(View view) {
		return new FangleItemHolder<>((NdUserFangleExtItem) view,
				ActivityHelper.createItemSource());
	}

	@Override
	public void bindItem(ItemHolder holder, ActivityItem item) {
		((FangleItemHolder) holder).bind(item);
	}

	@Override
	public void bindPlaceholder(ItemHolder holder) {
		((FangleItemHolder) holder).clear();
	}

	@Override
	public void onItemClick(ActivityItem item, ItemHolder holder) {
		ActivityHelper.renderItem(item);
	}

	protected void fetchDynamicPageByUin(
			String uin,
			NdPagination pagination,
			Context context, 
			NdCallbackListener<NdPageList<DynamicInfo>> listener) {
		
		AccountManager.getInstance().getDynamicListByUin(uin, pagination,
				context, listener);
	}

	@Override
	public void onPageStart(int pageIndex) {
		// Stamping happens before convertPage, so the converted items carry the searched user's
		// data.
		final NdCallbackListener<NdPageList<DynamicInfo>> wrappedListener = new NdCallbackListener<NdPageList<DynamicInfo>>() {
			@Override
			public void callback(int retCode, NdPageList<DynamicInfo> obj) {
				applySearchFields(obj);
				pageLoader.requestPage(this, retCode, 
						ActivityHelper.convertPage(obj, listView.getContext()));
			}
		};

		registerCallback(wrappedListener);

		// Page numbers go out one higher than pageIndex: index 0 is sent as page 1.
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(pageIndex + 1);
		pagination.setPageSize(pageState.getPageSize());

		// Uses the uin field as read at load time, and the page size held by pageState.
		fetchDynamicPageByUin(uin,
				pagination,
				super.getContext(),
				wrappedListener);
	}
}
