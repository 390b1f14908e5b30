/*
 * Keeps a sparse map from 0-based page index to a slot holding page info and its state, together
 * with the server total and the number of valid pages. fetchPage stores a returned page, resets
 * the map when the total changes and notifies the listener. The adapter turns row positions into
 * pages with pageOf and indexInPage, and reads rows through getPageItem. Subclasses say how a page
 * reports its index, total, emptiness and items.
 */
package com.nd.commplatform.request;

import android.util.SparseArray;
import android.widget.ListView;

/**
 * 分页列表包装器，此类按照需求包装分页的数据
 * @param <K> 页信息的类型
 * @param <V> 每条记录的类型
 */
public abstract class PagedDataSource<K, V> {
	
	private static final String TAG = "NdListDataWrapper<K, V>";
	
	/** 无效的表示 */
	public static final int NO_VALUE = -1;

	/** 默认页大小，如果开发者不能提供页大小时，使用此缺省值 */
	private static final int DEFAULT_PAGE_SIZE = 10;
	
	/** 已加载页数超过此值时通知监听者 */
	private static final int LOAD_LIMIT = 10;
	
	final private static int PREFETCH_COUNT = 2;

	enum PageState {
		INVALID,
		PENDING,
		VALID,
		INVALID_PENDING,
		INVALID_OPTIMIZE;
	}
	/**
	 * 保存一页的页信息及状态
	 *
	 * @param <K>
	 */
	public static class PageSlot<K> {
		/**页信息*/
		public K key;
		/**页操作的有效状态*/
		public PageState state;
		
		/**
		 * A new slot starts INVALID until a caller assigns a real state.
		 */
		public PageSlot() {
			state = PageState.INVALID;
		}
	}

	/**
	 * Sparse by page index, so valid pages need not be contiguous; loadedCount counts them
	 * wherever they lie.
	 */
	private SparseArray<PageSlot<K>> pages = new SparseArray<PageSlot<K>>();
	
	private PageSlot<K> putSlot(int page, PageState state, K pageInfo) {
		PageSlot<K> pageSlot = new PageSlot<K>();
		pageSlot.state = state;
		pageSlot.key = pageInfo;
		pages.put(page, pageSlot);
		return pageSlot;
	}
	
	/**
	 * INVALID_PENDING keeps the slot but drops its info, and INVALID removes the slot entirely.
	 * Only a slot that was VALID decrements loadedCount, and only then does the method return
	 * true.
	 */
	private boolean changeState(int page, PageState newState) {
		boolean opResult = false;
		PageSlot<K> slot = pages.get(page);
		if (null != slot) {
			PageState oldState = slot.state;
			if (newState == PageState.INVALID_PENDING) {
				slot.key = null;
				slot.state = newState;
			} else if (newState == PageState.INVALID) {
				pages.remove(page);
			}
			// 相应的调整加载数目
			if (oldState == PageState.VALID) {
				if (loadedCount > 0) {
					loadedCount --;
					opResult = true;
				}
			}
		}
		return opResult;
	}

	/**
	 * Counts a page only when it turns VALID, so storing the same page twice does not count it
	 * twice. It returns true once more than LOAD_LIMIT pages are valid, that is, from the eleventh
	 * page on.
	 */
	private boolean storeAndCheckLimit(int page, PageState state, K pageInfo) {
		PageSlot<K> oldSlot = pages.get(page);
		boolean wasValid = null != oldSlot && PageState.VALID == oldSlot.state;
		PageSlot<K> slot =putSlot(page, state, pageInfo);
		if (PageState.VALID == slot.state && !wasValid) {
			loadedCount ++;
		}
		return loadedCount > LOAD_LIMIT;
	}
	
	/**页大小*/
	private int pageSize = DEFAULT_PAGE_SIZE;
	/**总条数，还没有数据时为NO_VALUE*/
	private int total = NO_VALUE;
	/**已加载的有效页数*/
	private int loadedCount = 0;

	private PageListener pageListener;

	/**
	 * 无页信息
	 */
	public PagedDataSource() {
		
	}
	/**
	 * @param pageSize 此列表的页大小
	 */
	public PagedDataSource(int pageSize) {
		this.pageSize = pageSize;
	}
	
	/**
	 * 获得总条数
	 */
	final public int getTotal() {
		return total;
	}

	/**
	 * 请求返回后调用本方法保存页数据
	 * @param pageValue 页信息
	 * @return 总条数，页信息无效时为NO_VALUE
	 */
	final public int fetchPage(int errorCode, K pageValue) {
		// A null page or a negative index stores nothing and returns NO_VALUE.
		int result = NO_VALUE;
		boolean refreshUI = false;
		if (null != pageValue) {
			int index = pageIndexOf(pageValue);
			if (index >= 0) {
				// 请求成功或页不为空
				if (errorCode == 0 || !isEmptyPage(pageValue)) {
					// Negative totals are clamped to 0.
					int newTotal = totalOf(pageValue);
					if (newTotal < 0) {
						newTotal = 0;
					}
					boolean needPrefetch = false;
					// 如果总数已经改变则重置
					if (newTotal != total) {
						// The first total, or a shrinking total, clears all pages. A growing total
						// keeps them and resets only the total, so 25 becoming 30 keeps the loaded
						// pages while 25 becoming 20 drops them.
						if (total == NO_VALUE) {
							reset(true);
						} else if (newTotal > total) {
							reset(false);
						} else {
							reset(true);
						}
						total = newTotal;
						refreshUI = true;
						needPrefetch = storeAndCheckLimit(index, PageState.VALID, pageValue);
					} else {
						needPrefetch = storeAndCheckLimit(index, PageState.VALID, pageValue);
					}
					if (null != pageListener) {
						if (needPrefetch) {
							pageListener.onPageNeeded(index);
						}
						//刷新已加载的总数
						pageListener.onPageUpdated(getLoadedCount(), refreshUI);
					}
					result = total;
				} else {
					// 请求失败且页空，本页已经无效了
					changeState(index, PageState.INVALID);
				}
			}
		}
		return result;
	}

	public abstract V getPageItem(K pageInfo, int index);

	/**
	 * 把某页标记为正在请求
	 */
	final public void requestPage(int pageIndex) {
		// 正在请求的放入
		putSlot(pageIndex, PageState.PENDING, null);
	}
	
	/**
	 * 不做处理
	 */
	public final void bindListView(int pageIndex, ListView listView) { 
	}



	/**
	 * 设置页事件的监听者，通常情况下是列表本身
	 */
	final public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	/**
	 * 重置总数
	 * @param fullRefresh 为true时同时清空所有页
	 */
	final public void reset(boolean fullRefresh) {
		if (fullRefresh) {
			pages.clear();
			// 当前已经被加载的页数
			loadedCount = 0;
		}
		// The total always becomes unknown; with fullRefresh the pages and the valid count are
		// cleared as well.
		total = NO_VALUE;
	}
	
	final public int getLoadedCount() {
		// Multiplies valid pages by the page size, caps the result at the total and floors it at
		// 0. For example, 3 pages of 10 with total 25 gives 25, and an unknown total of -1 gives
		// 0.
		int loadedValue = loadedCount * pageSize;
		// 不超过总条数
		if (loadedValue > total) {
			loadedValue = total;
		}
		// 处理负数及没有有效值时的情况
		if (loadedValue < 0) {
			loadedValue = 0;
		}
		return loadedValue;
	}

	/**
	 * 判断此页面是否为空
	 */
	protected abstract boolean isEmptyPage(K pageValue);
	/**
	 * 开发者需要根据自己的逻辑返回页信息对象所在的页索引
	 */
	protected abstract int pageIndexOf(K pageValue);
	
	/**
	 * 服务器返回的全局记录条数，开发者必须根据自己的逻辑返回
	 */
	protected abstract int totalOf(K pageValue);
	
	final public V getItem(int index) {
		int pageIndex = pageOf(index);
		int inPageIndex = indexInPage(index);
		V value = null;
		// Returns a row only from a VALID slot; negative indexes, missing slots and pending slots
		// give null.
		if (pageIndex >= 0 && inPageIndex >= 0) {
			PageSlot<K> pageSlot = pages.get(pageIndex);
			if (null != pageSlot && pageSlot.state == PageState.VALID) {
				value = getPageItem(pageSlot.key, inPageIndex);
			}
		}
		return value;
	}
	
	public final PageSlot<K> getSlot(int pageIndex) {
		return pages.get(pageIndex);
	}
	
	/**
	 * 判断是否到列表底部
	 */
	final public boolean isComplete() {
		// While the total is unknown the loaded count is 0 and the total is -1, so this is false;
		// with total 0 it is true.
		return getLoadedCount() == total;
	}
	
	/**
	 * 得到下一个要加载的页索引，已全部加载时为-1
	 */
	final public int getCurrentPage() {
		int result = -1;
		if (!isComplete()) {
			// With 20 loaded and size 10 the next page is 2; if pages are not contiguous this
			// index may already be loaded.
			result = getLoadedCount() / pageSize;
		}
		return result;
	}
	
	/**
	 * 得到希望得到项对应的页索引
	 * @param totalIndex 数据项全局索引
	 */
	final public int pageOf(int totalIndex) {
		int pageIndex = -1;
		if (totalIndex >= 0) {
			// Integer division, so with size 10 positions 20 to 29 map to page 2; a negative
			// position gives -1.
			pageIndex = totalIndex / pageSize;
		}
		return pageIndex;
	}
	
	/**
	 * 得到数据在页中的局部索引
	 * @param totalIndex 数据在结果集中的全局索引
	 */
	final public int indexInPage(int totalIndex) {
		int pageIndex = -1;
		if (totalIndex >= 0) {
			// The remainder gives the slot within the page, for example 23 with size 10 gives 3; a
			// negative position gives -1.
			pageIndex = totalIndex % pageSize;
		}
		return pageIndex;
	}
	
	public void clear() {
		pages.clear();
		pages = null;
	}
	
	/**
	 * 返回本列表页大小
	 * @return 页大小
	 */
	final public int getPageSize() {
		return pageSize;
	}
	
	/**
	 * 页事件监听者，实现后调用本类的setPageListener方法来绑定。
	 */
    public interface PageListener {
		/**
		 * 页面数据已经准备好，可以被映射到view上
		 * @param currentCount 当前已加载的条数
		 * @param fullRefresh 本次刷新是否影响了所有的items
		 */
		void onPageUpdated(int currentCount, boolean fullRefresh);
		
		/**
		 * 已加载页数超过上限时触发
		 * @param pageIndex 刚加载的页索引，（注意是0-based）
		 */
		void onPageNeeded(int pageIndex);
	}
}
