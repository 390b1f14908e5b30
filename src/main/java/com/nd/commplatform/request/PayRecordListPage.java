/*
 * Shows the user's pay records as a paged list driven by PageLoader, which calls back into this
 * class as its ListDataSource to build item, empty and footer views, to bind them, and to fetch
 * each page through onPageStart. onPageStart requests one page from AccountManager.getPayRecords
 * and passes the result to pageLoader.requestPage. Clicking an item stores the record in a
 * MessageBundle with id 1001 and shows view 1106, which is read by PayRecordDetailPage. onLoad
 * binds the loader to the ListView and starts it on each reload.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdPayRecordListItem;

public class PayRecordListPage extends NdFrameInnerContent implements
	ListDataSource<NdPayRecord> {
	
	/**
	 * Added to the loader's page number in onPageStart, so loader page 0 is sent to the server as
	 * page index 1.
	 */
	private static final int FIRST_PAGE = 1;

	public static void openRecordsPage(Context context) {
		// Launches the control center with 4 and view 1107, without a bundle.
		ControlCenterManager.launchControlCenter(context, 4, 1107, null);
	}
	
	public PayRecordListPage(Context context) {
		super(context);
	}
	
	private ListView listView;

	/**
	 * pageLoader drives the list; pageConfig supplies the page size sent to the server.
	 */
	private PageLoader<NdPageList<NdPayRecord>, NdPayRecord> pageLoader = new PageLoader<NdPageList<NdPayRecord>, NdPayRecord>();
	
	private ListPager<NdPayRecord> pageConfig = new ListPager<NdPayRecord>();
	
	@Override
	protected View createContentView(LayoutInflater inflater) {
		// The layout's root must be a ListView, or the cast fails; onLoad later binds this view to
		// the loader.
		listView = (ListView) inflater.inflate(ResourceIds.LayoutIds.pay_record_list, null, false);
		return listView;
	}

	@Override
	protected void onPrepare() {
		needsRefresh = true;
		needsReload = true;
		titleText =  getContext().getString(ResourceIds.StringIds.pay_record_list_title);
		hasPanel = false;
		text = null;
		clickListener = null;
		showTitle = false;
		useScrollView = false;
	}
	
	@Override
	protected void onViewCreated(View view) {
		
	}

	@Override
	public void bindEmpty(View emptyView, int count) {
		((NdListBlankView) emptyView).showEmptyText(ResourceIds.StringIds.pay_record_list_empty);
	}

	@Override
	public void bindFooter(View footer, int viewType, int count,
			boolean reloadNextPage) {
		((NdListViewFooter) footer).setLoading(reloadNextPage);
	}

	@Override
	public void bindPlaceholder(ItemHolder holder) {
		((PayRecordViewHolder) holder).release();
	}

	@Override
	public void bindItem(ItemHolder itemHolder, NdPayRecord bean) {
		PayRecordViewHolder payHeader = (PayRecordViewHolder) itemHolder;
		// Alternates row colors by position: rows 0, 2 and 4 take the even color, rows 1 and 3 the
		// odd one.
		if (payHeader.getPosition()%2==0) {
			payHeader.rowView.setBackgroundColor(getContext().getResources().getColor(ResourceIds.ColorIds.list_item_even_background));
		} else {
			payHeader.rowView.setBackgroundColor(getContext().getResources().getColor(ResourceIds.ColorIds.list_item_odd_background));
		}
		payHeader.bind(bean);
	}

	@Override
	public ItemHolder createHolder(View itemview) {
		// Each holder gets its own fresh PayRecordData.
		return new PayRecordViewHolder((NdPayRecordListItem) itemview, new PayRecordData());
	}

	@Override
	public View createEmptyView(LayoutInflater inflater) {
		return (NdListBlankView) inflater.inflate(
				ResourceIds.LayoutIds.list_blank_view, null);
	}

	@Override
	public View createFooter(LayoutInflater inflater) {
		return (NdListViewFooter) inflater.inflate(
				ResourceIds.LayoutIds.list_footer, null);
	}

	@Override
	public View createItemView(LayoutInflater inflater) {
		return new NdPayRecordListItem(getContext());
	}

	@Override
	public void onItemClick(NdPayRecord t, ItemHolder itemHolder) {
		// The id 1001 and the key "record" must match what PayRecordDetailPage.onLoad reads.
		MessageBundle callback = new MessageBundle(1001);
		callback.setAttr("record", t);
		ControlCenterManager.showView(1106, callback);
	}

	@Override
	public void unbindEmpty(View messageView) {
		((NdListBlankView) messageView).showMessage(ResourceIds.ColorIds.list_message);
	}

	@Override
	public void onPageStart(int page) {
		NdCallbackListener callback = new NdCallbackListener() {
			public void handleResult(int retCode,
					NdPageList<NdPayRecord> result) {
				// The listener itself, the return code and the page are handed to the loader,
				// which handles both success and failure.
				pageLoader.requestPage(this, retCode, result);
			}

			@Override
			public void callback(int retCode, Object object) {
				handleResult(retCode, (NdPageList<NdPayRecord>) object);
			}
		};
		// Registered through setListener before the request is sent.
		setListener(1, callback, true);
		
		NdPagination pagination = new NdPagination();
		// E.g. page 0 gives page index 1 and page 2 gives 3, each with pageConfig's page size.
		pagination.setPageIndex(page+FIRST_PAGE);
		pagination.setPageSize(pageConfig.getPageSize());
		AccountManager.getInstance().getPayRecords(pagination, getContext(),
				callback);
	}

	@Override
	protected void onLoad(boolean reloadData, int payType) {
		if (reloadData) {
			// bind must come before init so the loader has the context, list, data source and
			// config when it begins loading.
			pageLoader.bind(super.getContext(), listView, this, pageConfig);
			pageLoader.init();
		}
	}
}
