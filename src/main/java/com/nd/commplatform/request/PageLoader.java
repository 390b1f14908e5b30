/*
 * Drives a ListView from a paged data source. bind stores the context, list, renderer and source,
 * registers this loader as the page listener and adds the header. init installs the scroll
 * listener, clears the source, adds the empty view and asks the renderer for page 0. When a
 * request returns, requestPage hands the page to the source, which calls onPageUpdated to set the
 * adapter on the first data and to refresh it afterwards. Rows whose page is missing or pending
 * show placeholders and prompt the renderer to fetch. The footer works as a load-more button that
 * scrolling to the end also clicks. bind must run before init or requestPage, since both use the
 * context, list and renderer.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request.PagedDataSource.PageListener;
import com.nd.commplatform.request.PagedDataSource.PageSlot;
import com.nd.commplatform.request.PagedDataSource.PageState;

import java.util.ArrayList;
import java.util.List;

/**
 * List适配器，负责把数据包装器准备的数据绑定到ListView中
 */
public class PageLoader<K, V> implements View.OnClickListener, PageListener{
	public PageLoader() {
		
	}
	
	private static final String TAG = "NdListAdapter<K, V>";
	/**
	 * Created on the first page update and set on the list at the same moment; it stays null until
	 * data arrives.
	 */
	private ArrayAdapter<V> adapter;
	private PagedDataSource<K, V> dataWrapper;
	private Context context;
	private ListView listView;
	private ListDataSource<V> itemRenderer;
	private View emptyView;
	private View footerView;
	
	private View headerView;
	private ListLoadable headerProvider;
	/**
	 * In multi mode selectable is false, so getView attaches no row click listener.
	 */
	private boolean multiChoice = false;
	private boolean selectable = true;
	/**选择回调*/
	private ChoiceListener<V> choiceCallback;
	/**正在从服务端取下一页数据的状态标识*/
	private boolean footerLoading = false;
	/**
	 * Tracks whether the footer is currently in the list: refreshFooter removes it once all items
	 * are loaded, and attachFooter adds it back.
	 */
	private boolean footerAttached = false;

	/**
	 * Wraps every row so that ListView choice mode can check it; setChecked passes the state to
	 * each direct child that implements Checkable.
	 */
	final class CheckableItemLayout extends RelativeLayout implements Checkable{
		
		private boolean checkedState = false;

		public CheckableItemLayout(Context context) {
			super(context);
		}

		@Override
		public boolean isChecked() {
			return checkedState;
		}

		@Override
		public void setChecked(boolean checked) {
			checkedState = checked;  
			final int size = getChildCount();        
			for (int i = 0; i < size; i++) {
				final View child = getChildAt(i);
				if (child instanceof Checkable) {
					((Checkable) child).setChecked(checkedState);
				}
			}
			
		}

		@Override
		public void toggle() {
			setChecked(!checkedState);
		}
	}

	/**
	 * Refreshing right away lets the footer's spinner state follow the flag.
	 */
	private void setFooterLoading(boolean isLoading) {
		footerLoading = isLoading;
		refreshFooter();
	}
	
	/**
	 * Binds the error to the empty view when the total is 0, or when a request failed and the
	 * total is still unknown. For example, total 25 with error 5 does nothing, while total
	 * NO_VALUE with error 5 binds it.
	 */
	private void notifyEmptyView(int errorCode) {
		if (itemRenderer == null || emptyView == null) {
			return;
		}
		final int recordCount = dataWrapper.getTotal();
		if (recordCount == 0) {
			itemRenderer.bindEmpty(emptyView, errorCode);
		} else if (errorCode != 0) {
			if (PagedDataSource.NO_VALUE == recordCount) {
				itemRenderer.bindEmpty(emptyView, errorCode);
			}
		}
	}

	private void attachScrollListener() {
		listView.setOnScrollListener(
		new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (totalItemCount == 0) {
						return;
					}
					
					// 此时加载下一页
					if (firstVisibleItem + visibleItemCount >= totalItemCount) {
						if (null != footerView) {
							if (footerAttached && hasMorePages()) {
								footerView.performClick();
							}
						}
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
		});
	}

	/**
	 * 把header加到listview上，调用时机：1 绑定时 2 请求数据时
	 */
	private void attachHeader() {
		// The header is created once. It is added only while the list has no adapter yet;
		// otherwise the view is created but not added.
		if (null != headerProvider && null == headerView) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			headerView = headerProvider.createHeader(inflater);
			if (null == listView.getAdapter() && null != headerView) {
				listView.addHeaderView(headerView, null, false);
			}
		}
	}
	
	/**
	 * 创建footer并增加点击加载下一页的事件响应，保证footer仅被添加一次
	 */
	private void attachFooter() {
		// Created once with a click handler that does nothing while a load is running.
		// getCurrentPage gives the next page index, for example 2 when 20 of 25 items are loaded
		// with size 10, and -1 once complete.
		if (null == footerView) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			footerView = itemRenderer.createFooter(inflater);
			listView.addFooterView(footerView);
			footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!footerLoading) {
						int nextPage = dataWrapper.getCurrentPage();
						if (nextPage >= 0) {
							itemRenderer.onPageStart(nextPage);
							setFooterLoading(true);
						}
					}					
				}
			});
			footerAttached = true;
		}
		// Adds back a footer that refreshFooter removed earlier.
		if (!footerAttached) {
			listView.addFooterView(footerView);
			footerAttached = true;
		}
	}
	
	/**
	 * Resets the empty view only while the total is unknown, that is, before the first page
	 * arrives or right after a reset.
	 */
	private void refreshEmptyView() {
		if (itemRenderer == null || emptyView == null) {
			return;
		}
		final int recordCount = dataWrapper.getTotal();
		if (PagedDataSource.NO_VALUE == recordCount) {
			itemRenderer.unbindEmpty(emptyView);
		}
	}
	
	/**
	 * Removes the footer once nothing is left to load; otherwise it passes the loaded and total
	 * counts and the loading flag to the renderer.
	 */
	private void refreshFooter() {
		boolean hasMore = hasMorePages();
		if (footerAttached && !hasMore) {
			listView.removeFooterView(footerView);
			footerAttached = false;
		}
		if (footerAttached && hasMore) {
			int loadedCount = dataWrapper.getLoadedCount();
			int totalCount = dataWrapper.getTotal();
			itemRenderer.bindFooter(footerView, loadedCount, totalCount, footerLoading);
		}
	}

	private void resetData() {
		dataWrapper.reset(true);
	}

	/**
	 * 创建适配器，已创建时直接返回原实例
	 */
	private ArrayAdapter<V> createAdapter() {
		// Which class is used depends on whether a header existed at the moment of first creation;
		// a header added later does not change it.
		if (null == adapter) {
			if (null != headerView) {
				adapter = new NonEmptyListAdapter(this, context, 0, 0);
			} else {
				adapter = new DefaultListAdapter(context, 0, 0);
			}
			return adapter;
		} else {
			return adapter;
		}
	}
	
	/**
	 * 重新初始化并刷新整个列表
	 */
	public void refresh() {
		// init resets the source, so the empty view and footer are refreshed against the unknown
		// total and the list redraws with no loaded rows.
		init();
		refreshEmptyView();
		refreshFooter();
		notifyDataChanged();
	}

	/**
	 * 由数据包装器在已加载页数超过上限时调用
	 * 此索引为0-based的索引值
	 */
	@Override
	public void onPageNeeded(int pageIndex) {
		if (null != dataWrapper && null != listView) {
			dataWrapper.bindListView(pageIndex, listView);
		}
	}

	
	/**
	 * 更新header中的内容
	 */
	public void updateHeader(int position, Object value) {
		if (null != headerView) {
			headerProvider.fillHeader(headerView, position, value);
		}
	}

	/**
	 * 由数据包装器调用，用以通知本页已经加载完毕
	 * @param currentCount 当前已累计加载的数据的条数
	 */
	@Override
	public void onPageUpdated(int currentCount, boolean fullRefresh) {
		// Setting the adapter only on the first data keeps the list without an adapter, so the
		// header can still be added before then.
		if (null != listView) {
			// 第一次有数据时创建适配器
			if (null == adapter) {
				adapter = createAdapter();
				listView.setAdapter(adapter);
			} else {
				notifyDataChanged();
			}
		}
	}
	
	/**
	 * 绑定列表需要的所有对象，包括数据集，数据包装器以及View
	 */
	public void bind(Context context, ListView listView, ListDataSource<V> itemRenderer, PagedDataSource<K, V> dataWrapper) {
		// Registering as page listener is what routes the source's onPageUpdated calls to this
		// loader.
		this.context = context;
		this.listView = listView;
		this.itemRenderer = itemRenderer;
		this.dataWrapper = dataWrapper;
		this.dataWrapper.setPageListener(this);
		// 把header加载进来
		attachHeader();
	}
	
	/**
	 * 请求返回后调用，把页数据交给数据包装器并刷新界面
	 */
	public final void requestPage(NdCallbackListener<?> callback, int errorCode, K pageIdentity) {
		// Order matters: the header and footer must exist before the page is stored, and
		// setFooterLoading runs last so that refreshFooter sees the new counts and can remove the
		// footer once everything is loaded.
		if (errorCode != 0 && null != context) {
			// 如果errorCode不为0则提示错误
			ToastHelper.showErrorToast(callback, context, errorCode);
		}
		// 把header加载进来
		attachHeader();
		// footer还没加载，则此处加载
		attachFooter();
		if (null != dataWrapper) {
			dataWrapper.fetchPage(errorCode, pageIdentity);
		}
		notifyEmptyView(errorCode);
		//关闭本页的spin
		setFooterLoading(false);
	}
	
	/**
	 * Counts and rows come from the data source, not from the ArrayAdapter's own list.
	 */
	class DefaultListAdapter extends ArrayAdapter<V> {
		
		public DefaultListAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
		}

		@Override
		public int getCount() {
			if (dataWrapper != null) {
				// Reports loaded items rather than the total, so the list grows page by page. For
				// example, 3 valid pages of 10 with total 25 gives 25, and an unknown total gives
				// 0.
				int result = dataWrapper.getLoadedCount();
				result = result > 0 ? result : 0;
				return result;
			} else {
				return 0;
			}
		}

		@Override 
		public long getItemId(int position) { 
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean needRequestData = false;
			ItemHolder holder;
			View itemView;
			View containerView;
			CheckableItemLayout containerLayout;
			// A new row gets its holder stored as the tag of the inner item view, and is wrapped
			// in a checkable layout. A recycled view is taken to be such a wrapper, with the item
			// as child 0.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				itemView = itemRenderer.createItemView(inflater);
				itemView.setFocusable(false);
				holder = itemRenderer.createHolder(itemView);
				holder.setChecked(false);
				itemView.setTag(holder);
				//把item包在可选中的布局中
				containerLayout = new CheckableItemLayout(listView.getContext());
				containerLayout.setFocusable(false);
				containerLayout.addView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				containerView = containerLayout;
			} else {
				//直接强转为containerlayout
				containerLayout = (CheckableItemLayout)convertView;
				//从里层拿到原来的itemview
				itemView = containerLayout.getChildAt(0);
				//holder还是从itemview里面拿
				holder = (ItemHolder) itemView.getTag();
				containerView = containerLayout;
			}
			//更新holder
			holder.setPosition(position);
			holder.setChecked(false);
			itemView.setVisibility(View.VISIBLE);
			itemView.setOnClickListener(null);
			itemView.setClickable(false);
			// Maps the position to a page, for example position 23 with size 10 to page 2, index
			// 3. A missing slot is marked PENDING and fetched. A PENDING slot only shows a
			// placeholder. An INVALID_PENDING slot is fetched again and moved to PENDING, so later
			// rows on that page do not refetch it.
			int pageIndex = dataWrapper.pageOf(position);
			if (pageIndex >= 0) {
				PageSlot<K> pageSlot = dataWrapper.getSlot(pageIndex);
				if (null == pageSlot) {
					dataWrapper.requestPage(pageIndex);
					itemRenderer.onPageStart(pageIndex);
					itemRenderer.bindPlaceholder(holder);
					needRequestData = true;
				} else {
					if (PageState.PENDING == pageSlot.state) {
						itemRenderer.bindPlaceholder(holder);
						needRequestData = true;
					} else if (PageState.INVALID_PENDING == pageSlot.state) {
						itemRenderer.onPageStart(pageIndex);
						itemRenderer.bindPlaceholder(holder);
						needRequestData = true;
						pageSlot.state = PageState.PENDING;
					} else if (PageState.VALID == pageSlot.state) {
						int inPageIndex = dataWrapper.indexInPage(position);
						V value = dataWrapper.getPageItem(pageSlot.key, inPageIndex);
						if (null != value) {
							// A checked holder marks a row bound with real data; onClick ignores
							// holders that are not checked.
							holder.setChecked(true);
							itemRenderer.bindItem(holder, value);
							// 在此处绑定事件
							if (selectable) {
								itemView.setOnClickListener(PageLoader.this);
							}	
						} else {
							// A valid page holding fewer items than the position needs, such as a
							// short last page, hides the row.
							itemView.setVisibility(View.GONE);
							itemRenderer.bindPlaceholder(holder);
							needRequestData = true;
							Log.d("NdListAdapter<K, V>", "getView-sever no full page " + String.valueOf(position));
						}
					} else {
						needRequestData = true;
					}
				}
			} else {
				needRequestData = true;
			}
			// Reports a row as checked only when it shows real data and multi mode is on.
			if (null != choiceCallback && itemView instanceof Checkable) {
				boolean checked = !needRequestData && multiChoice;
				choiceCallback.onItemChecked(itemView, checked);
			}
			return containerView;
		}
	}

	/**
	 * 设置header数据提供者，提供第一页之前view用于显示
	 */
	public void setHeaderProvider(ListLoadable headerProvider) {
		this.headerProvider = headerProvider;
	}
	
	/**
	 * 开发者可使用本方法切换选择模式
	 * @param isMulti true:选择模式 false:普通模式
	 * 选择模式将取消item的点击功能。
	 * 请在返回的ChoiceItem中处理后续逻辑，参见collectChecked方法。
	 */
	public final void setChoiceMode(boolean isMulti, ChoiceListener<V> callback) {
		// Always clears existing choices, but reconfigures only when the mode changes or when
		// multi mode is set again with a callback. Multi mode removes row clicks and item focus,
		// and the final notify rebinds the visible rows under the new mode.
		listView.clearChoices();
		if (multiChoice != isMulti || (isMulti && null != callback)) {
			multiChoice = isMulti;
			choiceCallback = callback;
			if (!multiChoice) {
				selectable = true;
				listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			} else {
				selectable = false;
				listView.setItemsCanFocus(false);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			}
			notifyDataChanged();
		}
	}
	
	/**
	 * 调用此方法添加空view，可在init方法中调用
	 */
	public final void attachEmptyView() {
		// Built once and wrapped in a RelativeLayout that fills the list's space. The wrapper is
		// added to the list's parent, which must be a ViewGroup, and starts hidden so that
		// ListView controls its visibility.
		if (null == emptyView) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			emptyView = itemRenderer.createEmptyView(inflater);
			if (null != emptyView) {
				refreshEmptyView();
				// 将emptyview包在relative中，整个空间将充满list对应的空间
				RelativeLayout parent = new RelativeLayout(listView.getContext());
				android.view.ViewGroup.LayoutParams layoutParams = new
				android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				parent.setLayoutParams(layoutParams);
				parent.setVisibility(View.GONE);
				RelativeLayout.LayoutParams emptyLayoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				emptyView.setLayoutParams(emptyLayoutParams);
				parent.addView(emptyView);
				((ViewGroup) listView.getParent()).addView(parent);
				listView.setEmptyView(parent);
			}
		}
	}

	public final void updateItem(int itemIndex, Object data) {
		if (null != headerView && null != headerProvider) {
			headerProvider.fillHeader(headerView, itemIndex, data);
		}
	}
	
	/**
	 * 初始化列表并开始加载第一页
	 */
	public final void init() {
		// After resetData the total is unknown, so attachEmptyView's refresh unbinds the empty
		// view before page 0 is requested.
		attachScrollListener();
		resetData();
		attachEmptyView();
		// 通知开始加载第一页
		itemRenderer.onPageStart(0);
	}
	
	/**
	 * 收集ListView中被选中的项，转为数组后调用onItemsSelected方法回调选择事件处理者。
	 * @return true:找到
	 */
	public final boolean collectChecked() {
		// Offsets checked positions by the header count, for example position 4 with one header
		// becomes item 3. It drops items whose page is not loaded and returns true only when at
		// least one item was reported.
		if (multiChoice && null != choiceCallback) {
			SparseBooleanArray array = listView.getCheckedItemPositions();
			if (null != array) {
				int count = array.size();
				List<ChoiceListener.ChoiceItem<V>> iterable = new ArrayList<ChoiceListener.ChoiceItem<V>>();
				for (int i = 0; i < count; i ++) {
					if (array.valueAt(i)) {
						int position = array.keyAt(i) - listView.getHeaderViewsCount();
						V value = dataWrapper.getItem(position);
						if (null != value) {
							ChoiceListener.ChoiceItem<V> choiceItem = new ChoiceListener.ChoiceItem<V>();
							choiceItem.position = position;
							choiceItem.value = value;
							iterable.add(choiceItem);
						}
					}
				}
				if (iterable.size() > 0) {
					@SuppressWarnings("unchecked")
					ChoiceListener.ChoiceItem<V>[] result = new ChoiceListener.ChoiceItem[iterable.size()];
					iterable.toArray(result);
					choiceCallback.onItemsSelected(result);
					return true;
				}
			}
		}
		return false;
	}
	
	public final boolean hasAdapter () {
		return null != adapter;
	}
	
	public final void notifyDataChanged() {
		if (null != listView && null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 判断是否存在下一页
	 */
	protected final boolean hasMorePages() {
		// Returns true while the total is unknown or the loaded count differs from it. For
		// example, total 25 with 20 loaded gives true, and 25 loaded gives false.
		boolean result = false;
		if (null != dataWrapper) {
			int loadedCount = dataWrapper.getLoadedCount();
			int totalCount = dataWrapper.getTotal();
			result = totalCount == PagedDataSource.NO_VALUE || loadedCount != totalCount;
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		// The listener sits on the inner item view, whose tag is the holder; its position is the
		// data index because getView sets it.
		ItemHolder holder = (ItemHolder)v.getTag();
		if (holder != null && holder.isChecked()) {
			V data = dataWrapper.getItem(holder.getPosition());
			if (data != null) {
				itemRenderer.onItemClick(data, holder);
			}
		}
	}
}
