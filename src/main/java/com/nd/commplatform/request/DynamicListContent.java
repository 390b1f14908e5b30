/*
 * Shows a paged list of activity entries fetched through AccountManager.getDynamicList. On reload,
 * onLoad binds the PageLoader to the list view, this page as data source and the ListPager, then
 * calls init. onPageStart builds an NdPagination from the requested index plus one and the pager's
 * page size, and sends it with a listener. When the reply arrives, the listener rewrites checksums
 * and nicknames from the friend list, converts the page to ActivityItems and passes it to
 * pageLoader.requestPage. The remaining methods create and bind the row, footer and empty views.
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

public class DynamicListContent extends NdFrameInnerContent implements
		ListDataSource<ActivityItem> {

	/**
	 * Set by createContentView; onLoad binds it and the page callback reads its context, so it
	 * must exist before loading starts.
	 */
	private ListView listView;

	/**
	 * Shared by onLoad, which binds and starts it, and by each page callback, which delivers
	 * results to it.
	 */
	protected PageLoader<NdPageList<ActivityItem>, ActivityItem> pageLoader = new PageLoader<NdPageList<ActivityItem>, ActivityItem>();
	private ListPager<ActivityItem> pageState = new ListPager<ActivityItem>();

	public DynamicListContent(Context context) {
		super(context);
	}

	public static void requestDynamicList() {
		ControlCenterManager.showView(120, null);
	}
	
	// Replaces checksum and nickname with the locally known contact data
	private static void fillDynamicInfo(NdPageList<DynamicInfo> dynamicList) {
		// A null page or null list is left as it is. For each entry whose uin matches a friend,
		// the checksum is copied, but the nickname is copied only when it is non-blank, so a
		// friend named "  " keeps the server's nickname.
		if (dynamicList != null) {
			List<DynamicInfo> fangles = dynamicList.getList();
			if (fangles != null) {
				int size = fangles.size();
				AccountManager accountMana = AccountManager.getInstance();
				for (int i = 0; i < size; ++i) {
					DynamicInfo fangle = fangles.get(i);
					ContactInfo userInfo = accountMana.getFriendInfo(fangle.getUin());
					if (userInfo != null) {
						fangle.setChecksum(userInfo.getCheckSum());
						String nickName = userInfo.getNickName();
						if (nickName != null && !nickName.trim().equals("")) {
							fangle.setNickName(nickName);
						}
					}
				}
			}
		}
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
			// bind runs before init so the loader has this view, data source and pager; a call
			// with reload false changes nothing here.
			pageLoader.bind(super.getContext(), listView, this, pageState);

			pageLoader.init();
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

	/**
	 * The footer's loading state follows scrollStateIdle directly; pageIndex and itemCount are not
	 * used.
	 */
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

	/**
	 * Each row's holder pairs its NdUserFangleExtItem with a fresh item source from
	 * ActivityHelper.
	 */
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

	protected void fetchDynamicPage(NdPagination pagination, Context context,
			NdCallbackListener<NdPageList<DynamicInfo>> listener) {
		
		AccountManager.getInstance().getDynamicList(pagination, context, listener);
	}

	@Override
	public void onPageStart(int pageIndex) {
		// Names are rewritten from the friend list before conversion, so the converted items carry
		// local nicknames; the listener passes itself to requestPage along with the return code.
		final NdCallbackListener<NdPageList<DynamicInfo>> cacheIt = new NdCallbackListener<NdPageList<DynamicInfo>>() {
			@Override
			public void callback(int retCode, NdPageList<DynamicInfo> obj) {
				DynamicListContent.fillDynamicInfo(obj);
				pageLoader.requestPage(this, retCode,
						ActivityHelper.convertPage(obj, listView.getContext()));
			}
		};

		registerCallback(cacheIt);

		// The request number is shifted up by one: an index of 0 asks for page 1, and 2 asks for
		// page 3.
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(pageIndex + 1);
		pagination.setPageSize(pageState.getPageSize());

		fetchDynamicPage(pagination,
				super.getContext(),
				cacheIt);
	}

}
