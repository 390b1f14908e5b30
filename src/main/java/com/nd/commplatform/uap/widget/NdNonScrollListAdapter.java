package com.nd.commplatform.uap.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * Rows of an NdNonScrollListView: one view per item, inflated from the row layout and bound
 * through the item adapter.
 */
public class NdNonScrollListAdapter {
	public interface NdNonScrollListItemAdapter {
		Object createViewHolder(View convertView);

		void bindViewHolder(Object holder, Object item);
	}

	private Context context;
	private List<?> items;
	private int layoutId;
	private NdNonScrollListItemAdapter itemAdapter;
	private NdNonScrollListView listView;

	public NdNonScrollListAdapter(Context context, List<?> items, int layoutId,
			NdNonScrollListItemAdapter itemAdapter) {
		this.context = context;
		this.items = items;
		this.layoutId = layoutId;
		this.itemAdapter = itemAdapter;
	}

	void setListView(NdNonScrollListView listView) {
		this.listView = listView;
	}

	/**
	 * Builds the rows again from the items.
	 */
	public void notifyDataSetChanged() {
		if (listView == null) {
			return;
		}
		listView.removeAllViews();
		for (Object item : items) {
			View row = LayoutInflater.from(context).inflate(layoutId, listView, false);
			itemAdapter.bindViewHolder(itemAdapter.createViewHolder(row), item);
			listView.addView(row);
		}
	}
}
