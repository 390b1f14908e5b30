/*
 * Supplies the callbacks through which the page loader builds and fills rows, the footer and the
 * empty view. The loader creates each view once and then rebinds it, and it calls onPageStart
 * whenever it wants a page fetched.
 */
package com.nd.commplatform.request;

import android.view.LayoutInflater;
import android.view.View;

public interface ListDataSource<T> {

	/**
	 * 把一个空值设置给显示组件
	 */
	void bindPlaceholder(ItemHolder holder);

	/**
	 * Called only for rows whose holder was bound with real data, and only while the loader is not
	 * in choice mode.
	 */
	void onItemClick(T value, ItemHolder holder);

	/**
	 * 构造一个view，作为列表底部可反复设置的一条
	 */
	View createFooter(LayoutInflater inflater);

	/**
	 * 将actualCount数量的值绑定到footer并显示
	 */
	void bindFooter(View footerView, int actualCount, int totalCount, boolean isLoading);
	
	/**
	 * 构造一个view，作为正常的整个列表的空界面
	 */
	View createEmptyView(LayoutInflater inflater);
	
	/**
	 * 将错误码绑定到空view上并显示
	 */
	void bindEmpty(View emptyView, int errorCode);

	/**
	 *  重置空布局状态
	 */
	void unbindEmpty(View emptyView);

	/**
	 * 构造一个view，作为正常的列表的每一项界面
	 */
	View createItemView(LayoutInflater inflater);

	/**
	 * 对createItemView方法给入的view创建一个对应的holder
	 */
	ItemHolder createHolder(View view);

	/**
	 * 将一个新的数据绑定到view上
	 */
	void bindItem(ItemHolder holder, T item);
	
	/**
	 * 在某页开始拉取内容前调用
	 * @param inPageIndex 拟取得的页所在的索引值，（注意是0-based）
	 */
	void onPageStart(int inPageIndex);
}
