/*
 * Presents a friend-list row with an optional section header above an ItemBinder-managed user
 * entry; bind sets the header's visibility and title first, then passes the contact to the
 * superclass with false.
 */
package com.nd.commplatform.request;

import android.view.View;

import com.nd.commplatform.widget.NdFriendSectionListItem;

public class FriendSectionItemPresenter extends ItemBinder<ContactInfo> {

	private NdFriendSectionListItem item;

	public FriendSectionItemPresenter(NdFriendSectionListItem item, ItemBinding<ContactInfo> binding) {
		super(item.userItem, binding);
		this.item = item;
	}
	
	public void bind(ContactInfo contactInfo, boolean isShow, String title) {
		showSection(isShow, title);
		super.bind(contactInfo, false);
	}
	
	public void showSection(boolean isShow, String title) {
		if (isShow) {
			item.sectionHeader.titleView.setText(title);
			item.sectionHeader.setVisibility(View.VISIBLE);
		} else
			item.sectionHeader.setVisibility(View.GONE);
	}

}
