/*
 * Shows the logged-in account's friends in a sectioned panel inside a platform frame. On first
 * load it registers a listener with AccountManager. The listener copies each new friend list into
 * an array and hands it to the panel. Clicking a panel item opens a message frame to that contact.
 * Invisible state 1 removes the listener, and every invisible call refreshes the panel.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.friend.NdFriendSectionPanel;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

/**
 * 加载好友列表接口类
 * 
 */
public class FriendListView extends NdFrameInnerContent implements
		NdFrameInnerContent.OnInvisibleListener {

	/** 好友显示以名称分类 */
	private NdFriendSectionPanel friendPanel;
	/**
	 * This is registered only during the first load and removed in onInvisible. It stays null
	 * until the first load runs.
	 */
	private FriendListListener friendListener;

	public FriendListView(Context context) {
		super(context);
	}

	public FriendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void showFriends(ContactInfo[] contactInfos) {
		friendPanel.setData(contactInfos);
	}

	public static void openFriendList() {
		ControlCenterManager.showView(114, null);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		friendPanel = (NdFriendSectionPanel) inflater.inflate(ResourceIds.layout.friend_section_panel, null);
		return friendPanel;
	}

	@Override
	protected void onPrepare() {
		Context context = super.getContext();
		needsRefresh = true;
		needsReload = false;
		titleText = context.getString(ResourceIds.string.friend_list_title);
		hasPanel = true;
		text = context.getString(ResourceIds.string.refresh);
		// The frame's panel button reruns the controller's refresh.
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ControlCenterManager.controller.refresh();
			}
		};
		showTitle = true;
		useScrollView = false;
	}

	@Override
	protected void onViewCreated(View view) {
		friendPanel.setItemClickListener(new NdFriendSectionPanel.ItemClickListener() {

			@Override
			public void onItemClick(ContactInfo contactInfo) {

				String nickname = contactInfo.getNickName();
				String remark = contactInfo.getRemark();
				// A null or whitespace-only remark such as "  " falls back to the nickname as the
				// title passed to SendMessageFrame.
				if (remark == null || remark.trim().equals("")) {
					remark = nickname;
				}

				SendMessageFrame.open(contactInfo.getUin(), remark);
			}

		});

		setBackgroundResource(ResourceIds.color.highlight);
	}

	@Override
	protected void onLoad(boolean firstLoad, int direct) {
		if (firstLoad) {
			friendPanel.setupList();
			friendListener = new FriendListListener() {
				@Override
				public void onFriendsChanged(List<ContactInfo> friendList) {
					// The array is sized to the list, so toArray fills it in place rather than
					// allocating a new one.
					ContactInfo[] contactInfos = new ContactInfo[friendList
							.size()];
					friendList.toArray(contactInfos);
					showFriends(contactInfos);
				}
			};

			AccountManager.getInstance().addFriendListener(friendListener);
			setOnInvisibleListener(this);
		}
	}

	@Override
	public void onInvisible(int state) {
		// Only state 1 unregisters the friend listener, while the panel is refreshed for every
		// state.
		if (friendListener != null && 1 == state) {
			AccountManager.getInstance().removeFriendListener(friendListener);
		}
		if (friendPanel != null) {
			friendPanel.refresh();
		}
	}

}
