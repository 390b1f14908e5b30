/*
 * Adapts NdPageList pages to the paged source; a null page reports an unknown total, and a missing
 * or short item list yields null items.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.entry.NdPageList;

import java.util.List;

/**
 * 基于NdPageList的分页列表包装器
 * @param <T> 每条记录的类型
 */
public class ListPager<T> extends PagedDataSource<NdPageList<T>, T>{
	
	public ListPager() {
		
	}
	public ListPager(int pageSize) {
		super(pageSize);
	}
	
	@Override
	protected int totalOf(NdPageList<T> pageList) {
		return null == pageList ? NO_VALUE : pageList.getTotalCount();
	}
	
	@Override
	public T getPageItem(NdPageList<T> pageList, int index) {
		T result = null;
		if (null != pageList) {
			List<T> nodes = pageList.getList();
			if (null != nodes && nodes.size() > index) {
				result = nodes.get(index);
			}
		} 
		return result;
	}
	
	@Override
	protected int pageIndexOf(NdPageList<T> pageValue) {
		// Pagination is 1-based while page slots are 0-based, so page 1 maps to slot 0.
		return pageValue.getPagination().getPageIndex() - 1;
	}
	
	@Override
	protected boolean isEmptyPage(NdPageList<T> pageList) {
		// A null list marks an empty page, while an empty but non-null list counts as data.
		return pageList.getList() == null;
	}
}
