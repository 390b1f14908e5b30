/*
 * Base view that hosts one list filling the layout and pages it through a PageLoader paired with a
 * ListPager adapter. Callers bind a data source with load, which also initialises paging.
 * resetPages and loadMore then forward to the loader's notifyDataChanged and refresh.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * 通用分页ListView
 * 
 */
public class PagedListView<T> extends RelativeLayout {

	private ListView listView;

	/**
	 * Set by the owning page through setParentContent and not read in this class.
	 */
	protected NdFrameInnerContent parentContent;

	protected PageLoader<NdPageList<T>, T> pageLoader = new PageLoader<NdPageList<T>, T>();

	protected ListPager<T> listAdapter = new ListPager<T>();

	public PagedListView(Context context) {
		super(context);

		initListView();
	}

	/**
	 * 初始化列表
	 */
	private void initListView() {
		LayoutInflater inflater = (LayoutInflater) super.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is inflated with no parent, so the layout params below decide its size.
		listView = (ListView) inflater.inflate(ResourceIds.layout.list_view, null);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		addView(listView, params);
	}

	/** 重新加载 */
	public final void resetPages() {
		if (pageLoader != null)
			pageLoader.notifyDataChanged();
	}

	/**
	 * 加载分页
	 * 
	 * @param adapter
	 *            分页适配器
	 */
	public final void load(ListDataSource<T> adapter) {
		// Binds this view's list, the caller's source and the shared adapter, and only then calls
		// init.
		pageLoader.bind(getContext(), listView, adapter, listAdapter);
		pageLoader.init();
	}

	/**
	 * 设置父根页面
	 * 
	 * @param parent
	 *            父根页面
	 */
	public void setParentContent(NdFrameInnerContent parent) {
		this.parentContent = parent;
	}

	/**
	 * 刷新列表
	 */
	public final void loadMore() {
		if (pageLoader != null)
			pageLoader.refresh();
	}

}
