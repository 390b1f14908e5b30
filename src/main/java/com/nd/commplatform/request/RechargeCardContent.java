package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdReChargingRecord;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdPayRecordListItem;

/**
 * The recharge records, opened by the pay pages' QueryCreditRecord link: the user's recharges of
 * the current month, page by page through PageLoader, in the pay record rows.
 */
public class RechargeCardContent extends NdFrameInnerContent implements
	ListDataSource<NdReChargingRecord> {

	private static final int FIRST_PAGE = 1;

	public RechargeCardContent(Context context) {
		super(context);
	}

	private ListView listView;

	private PageLoader<NdPageList<NdReChargingRecord>, NdReChargingRecord> pageLoader = new PageLoader<NdPageList<NdReChargingRecord>, NdReChargingRecord>();

	private ListPager<NdReChargingRecord> pageConfig = new ListPager<NdReChargingRecord>();

	/** A recharge row: its type, amount and time. */
	private static class RecordHolder extends ItemHolder {
		private final NdPayRecordListItem rowView;

		RecordHolder(NdPayRecordListItem rowView) {
			this.rowView = rowView;
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		listView = (ListView) inflater.inflate(ResourceIds.LayoutIds.pay_record_list, null, false);
		return listView;
	}

	@Override
	protected void onPrepare() {
		needsRefresh = true;
		needsReload = true;
		titleText = getContext().getString(ResourceIds.StringIds.rechargeRecordsTitle);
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
		((NdListBlankView) emptyView).showEmptyText(ResourceIds.StringIds.listBlankText);
	}

	@Override
	public void bindFooter(View footer, int viewType, int count,
			boolean reloadNextPage) {
		((NdListViewFooter) footer).setLoading(reloadNextPage);
	}

	@Override
	public void bindPlaceholder(ItemHolder holder) {
		NdPayRecordListItem row = ((RecordHolder) holder).rowView;
		row.title.setText("");
		row.amount.setText("");
		row.time.setText("");
	}

	@Override
	public void bindItem(ItemHolder itemHolder, NdReChargingRecord bean) {
		NdPayRecordListItem row = ((RecordHolder) itemHolder).rowView;
		row.setBackgroundColor(getContext().getResources().getColor(itemHolder.getPosition() % 2 == 0
				? ResourceIds.ColorIds.list_item_even_background : ResourceIds.ColorIds.list_item_odd_background));
		row.title.setText(bean.getType());
		row.amount.setText(String.valueOf(bean.getBeanAmount()));
		row.time.setText(bean.getTime());
	}

	@Override
	public ItemHolder createHolder(View itemview) {
		return new RecordHolder((NdPayRecordListItem) itemview);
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
	public void onItemClick(NdReChargingRecord t, ItemHolder itemHolder) {
	}

	@Override
	public void unbindEmpty(View messageView) {
		((NdListBlankView) messageView).showMessage(ResourceIds.ColorIds.list_message);
	}

	@Override
	public void onPageStart(int page) {
		NdCallbackListener<NdPageList<NdReChargingRecord>> callback = new NdCallbackListener<NdPageList<NdReChargingRecord>>() {
			@Override
			public void callback(int retCode, NdPageList<NdReChargingRecord> result) {
				pageLoader.requestPage(this, retCode, result);
			}
		};
		setListener(1, callback, true);

		NdPagination pagination = new NdPagination();
		// Pages are zero-based here but one-based on the server.
		pagination.setPageIndex(page + FIRST_PAGE);
		pagination.setPageSize(pageConfig.getPageSize());
		AccountManager.getInstance().getRechargeRecords(pagination, -1, -1, getContext(), callback);
	}

	@Override
	protected void onLoad(boolean reloadData, int payType) {
		if (reloadData) {
			pageLoader.bind(super.getContext(), listView, this, pageConfig);
			pageLoader.init();
		}
	}
}
