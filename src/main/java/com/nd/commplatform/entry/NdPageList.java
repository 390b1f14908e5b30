package com.nd.commplatform.entry;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a list, with its pagination and the total count of the whole list.
 */
public class NdPageList<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<T> list;
	private NdPagination pagination;
	private int totalCount;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public NdPagination getPagination() {
		return pagination;
	}

	public void setPagination(NdPagination pagination) {
		this.pagination = pagination;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
