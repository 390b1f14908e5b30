/*
 * Wraps a friend entry with an enabled flag and a selected flag for selectable lists, and converts
 * a page of friends into a page of wrappers. wrapList copies the pagination and total count, and
 * rewrites each entry's nickname through ActivityUtils.resolveDisplayName before wrapping it.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdPageList;

import java.util.ArrayList;
import java.util.List;

public class FriendUserWrapper<T extends NdFriendUserInfo> {
	public T info;
	private boolean disabled;
	protected boolean selected;

	public FriendUserWrapper(T item) {
		this.info = null;
		// A new wrapper starts disabled and unselected; selected is protected, so code in this
		// package can flip it directly.
		this.disabled = true;
		this.selected = false;
		info = item;
	}

	public void setEnabled(boolean enabled) {
		disabled = !enabled;
	}

	public boolean isEnabled() {
		return !disabled;
	}

	public boolean isSelected() {
		return selected;
	}

	public static <T extends NdFriendUserInfo> NdPageList<FriendUserWrapper<T>> wrapList(
			NdPageList<T> page) {
		NdPageList<FriendUserWrapper<T>> list = null;
		// A null page gives null, and a page with a null list gives a new page on which setList is
		// not called.
		if (page == null) {
			list = null;
		} else {
			list = new NdPageList<FriendUserWrapper<T>>();
			list.setPagination(page.getPagination());
			list.setTotalCount(page.getTotalCount());
			List<T> sources = page.getList();
			if (sources != null) {
				List<FriendUserWrapper<T>> entries = new ArrayList<FriendUserWrapper<T>>();
				int size = sources.size();
				for (int index = 0; index < size; index++) {
					T source = sources.get(index);
					NdBaseUserInfo base = source.getBaseUserInfo();
					base.setNickName(ActivityUtils.resolveDisplayName(base.getUin(), base.getNickName()));
					entries.add(new FriendUserWrapper<T>(source));
				}
				list.setList(entries);
			}
		}
		return list;
	}
}
