/*
 * Shows the friends of an app as a paged, selectable list and opens the invite page with the
 * chosen ones. A caller puts inviteDesc and an app id in the 117 bundle and opens view 3008, and
 * onLoad with needPrepare reads it and starts a PageLoader over this data source. Taps toggle a
 * friend through its presenter and keep selected wrappers in selectedFriends, keyed by uin hash.
 * The panel button appears while that set is non-empty and passes the list to
 * InviteFriendContent.openInvite, and a load without prepare calls clearSelection and refreshes
 * the list.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdInviteFriendListItem;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendListContent extends NdFrameInnerContent implements
		ListDataSource<FriendUserWrapper<NdFriendUserInfo>> {
	private ListView listView;
	private TextView emptyView;
	private String inviteDesc;

	private PageLoader<NdPageList<FriendUserWrapper<NdFriendUserInfo>>, FriendUserWrapper<NdFriendUserInfo>> pageLoader = new PageLoader<NdPageList<FriendUserWrapper<NdFriendUserInfo>>, FriendUserWrapper<NdFriendUserInfo>>();
	private ListPager<FriendUserWrapper<NdFriendUserInfo>> pageController = new ListPager<FriendUserWrapper<NdFriendUserInfo>>();
	/**
	 * Selected wrappers, keyed by the hashCode of the friend's uin; its size drives both the panel
	 * button and the limit of 10.
	 */
	private SparseArray<FriendUserWrapper<NdFriendUserInfo>> selectedFriends = new SparseArray<FriendUserWrapper<NdFriendUserInfo>>();
	/**
	 * Starts as the current app id and is replaced only when the 117 bundle carries an app value.
	 */
	private int appId;

	public InviteFriendListContent(Context context) {
		super(context);
		appId = AccountManager.getInstance().getAppId();
	}

	public InviteFriendListContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		appId = AccountManager.getInstance().getAppId();
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.invite_friend_list, null);
	}

	@Override
	protected void onPrepare() {
		Context context = super.getContext();

		needsRefresh = true;
		needsReload = true;

		titleText = context.getString(ResourceIds.StringIds.invite_friend_title);
		hasPanel = false;

		showTitle = true;
		useScrollView = false;
	}

	@Override
	protected void onViewCreated(View view) {
		listView = (ListView) view.findViewById(ResourceIds.ViewIds.friend_list);
		emptyView = (TextView) view.findViewById(ResourceIds.ViewIds.invite_friend_tip);
	}

	private static NdPageList<FriendUserWrapper<NdFriendUserInfo>> toFriendPage(
			NdPageList<NdFriendUserInfo> page) {
		return FriendUserWrapper.wrapList(page);
	}

	private void clearSelection() {
		// The set is emptied and the panel hidden as soon as one stored friend is enabled; if none
		// is enabled, selectedFriends is left as it is.
		int size = selectedFriends.size();
		for (int i = 0; i < size; i++) {
			FriendUserWrapper<NdFriendUserInfo> friend = selectedFriends
					.valueAt(i);
			if (friend.isEnabled()) {
				selectedFriends.clear();
				notifyOuterFrame(false);
				return;
			}
		}
	}

	private void notifyOuterFrame(boolean enabled) {
		// Nothing happens when the panel state already matches, so taps that keep the set
		// non-empty do not rebuild the button. Turning it on sets the button text and listener;
		// turning it off keeps them and only changes hasPanel before notifyOuterShow.
		if (hasPanel != enabled) {
			hasPanel = enabled;
			if (hasPanel == true) {
				text = getContext().getString(ResourceIds.StringIds.invite_friend_confirm);
				clickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// getSelectedList is read at click time, so the invite gets the selection
						// as it stands when the button is pressed.
						InviteFriendContent.openInvite(getSelectedList(),
								inviteDesc);
					}
				};
			}
			notifyOuterShow();
		}
	}

	// At most 10 friends can be selected at once
	private boolean isSelectionFull() {
		return selectedFriends.size() >= 10;
	}

	private void showEmptyView() {
		// Only switches the tip from GONE to VISIBLE; nothing in this class hides it again.
		if (emptyView.getVisibility() == View.GONE) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private List<FriendUserWrapper<NdFriendUserInfo>> getSelectedList() {
		List<FriendUserWrapper<NdFriendUserInfo>> list = new ArrayList<FriendUserWrapper<NdFriendUserInfo>>();
		int size = selectedFriends.size();
		for (int i = 0; i < size; i++) {
			list.add(selectedFriends.valueAt(i));
		}

		return list;
	}

	public static void openInviteFriends(Context context, String inviteDesc,
			int appId) {
		MessageBundle extras = new MessageBundle(117);
		extras.setAttr("inviteDesc", inviteDesc);
		extras.setAttr("app", appId);
		ControlCenterManager.launchControlCenter(context,
				-1, 3008, extras);
	}

	public static void openInviteFriends(String inviteDesc, int appId) {
		MessageBundle extras = new MessageBundle(117);
		extras.setAttr("inviteDesc", inviteDesc);
		extras.setAttr("app", appId);
		ControlCenterManager.showView(3008, extras);
	}

	private void readArguments() {
		MessageBundle extras = ControlCenterManager.getCallback(117);
		if (extras != null) {
			inviteDesc = (String) extras.getAttr("inviteDesc");
			Integer temp = (Integer) extras.getAttr("app");
			if (temp != null) {
				appId = temp;
			}
		}
		ControlCenterManager.removeCallback(117);
	}

	@Override
	public void onItemClick(FriendUserWrapper<NdFriendUserInfo> friend,
			ItemHolder holder) {
		// A tap is handled when the friend is enabled, already selected, or fewer than 10 are
		// selected; otherwise the limit toast shows. With 10 selected, tapping a selected friend
		// still goes through and can deselect it.
		if (friend.isEnabled() || friend.isSelected()
				|| isSelectionFull() == false) {
			InviteFriendPresenter presenter = (InviteFriendPresenter) holder;
			// When prepareIfEnabled returns true, the wrapper's selected flag decides the outcome:
			// true puts it into selectedFriends and false removes it under the same uin key.
			if (presenter.prepareIfEnabled()) {
				int key = friend.info.getBaseUserInfo().getUin().hashCode();
				if (friend.isSelected()) {
					selectedFriends.put(key, friend);
				} else {
					selectedFriends.remove(key);
				}
				notifyOuterFrame(selectedFriends.size() > 0);
			}
		} else {
			ToastHelper
					.showToast(getContext(), ResourceIds.StringIds.invite_friend_limit);
		}
	}

	@Override
	public View createItemView(LayoutInflater inflater) {
		return (NdInviteFriendListItem) inflater.inflate(ResourceIds.LayoutIds.invite_friend_list_item, null);
	}

	@Override
	public void bindItem(ItemHolder holder,
			FriendUserWrapper<NdFriendUserInfo> item) {
		InviteFriendPresenter<FriendUserWrapper<NdFriendUserInfo>> presenter = (InviteFriendPresenter<FriendUserWrapper<NdFriendUserInfo>>) holder;
		presenter.bind(item);
	}

	@Override
	public void bindPlaceholder(ItemHolder holder) {
		InviteFriendPresenter<FriendUserWrapper<NdFriendUserInfo>> presenter = (InviteFriendPresenter<FriendUserWrapper<NdFriendUserInfo>>) holder;
		presenter.clear();
	}

	@Override
	public View createEmptyView(LayoutInflater inflater) {
		return (NdListBlankView) inflater.inflate(ResourceIds.LayoutIds.list_blank, null);
	}

	@Override
	public void bindEmpty(View holder, int position) {
		((NdListBlankView) holder).showEmptyText(ResourceIds.StringIds.invite_friend_list_empty);
	}

	@Override
	public void unbindEmpty(View holder) {
		((NdListBlankView) holder).showMessage(0);
	}

	@Override
	public View createFooter(LayoutInflater inflater) {
		return (NdListViewFooter) inflater.inflate(ResourceIds.LayoutIds.list_footer, null);
	}

	@Override
	public void bindFooter(View holder, int itemCount, int pageSize,
			boolean isLoading) {
		((NdListViewFooter) holder).setLoading(isLoading);
	}

	@Override
	public ItemHolder createHolder(View itemView) {
		InviteFriendPresenter presenter = new InviteFriendPresenter(
				(NdInviteFriendListItem) itemView,
				new SelectableItemPresenter<FriendUserWrapper<NdFriendUserInfo>>() {
					@Override
					public boolean canEnable() {
						// canEnable is true for a wrapper whose enabled flag is false, and
						// canCheck mirrors the selected flag.
						return this.value.isEnabled() == false;
					}

					@Override
					public boolean canCheck() {
						return this.value.isSelected();
					}

					@Override
					public String getHint() {
						return this.value.info.getBaseUserInfo().getNickName();
					}

					@Override
					public String getIdentity() {
						// Identity is the friend's base-info checksum, written back through
						// setIdentity; the text is the uin, the hint is the nickname and the
						// description is the emotion text.
						return this.value.info.getBaseUserInfo().getCheckSum();
					}

					@Override
					public void setIdentity(String identity) {
						this.value.info.getBaseUserInfo().setCheckSum(identity);
					}

					public String getEmotionText() {
						return this.value.info.getEmotion();
					}

					@Override
					public String getText() {
						return this.value.info.getBaseUserInfo().getUin();
					}

					@Override
					public CharSequence getDescription() {
						return getEmotionText();
					}

					@Override
					public void onUpdate() {
						// onUpdate flips the wrapper's selected flag, the same flag that canCheck
						// and onItemClick read.
						this.value.selected = !this.value.selected;
					}
				});
		return presenter;
	}

	@Override
	public void onPageStart(int pageIndex) {
		AccountManager manager = AccountManager.getInstance();
		NdCallbackListener<NdPageList<NdFriendUserInfo>> listener = new NdCallbackListener<NdPageList<NdFriendUserInfo>>() {
			public void onPageLoaded(int code, NdPageList<NdFriendUserInfo> page) {
				// Each raw page is wrapped by toFriendPage, which also rewrites nicknames, before
				// it reaches the loader; a null page stays null.
				pageLoader.requestPage(this, code, toFriendPage(page));

				// The tip view is made visible only after a successful page whose total count is
				// above 0.
				if (code == 0 && page != null && page.getTotalCount() > 0) {
					showEmptyView();
				}
			}

			@Override
			public void callback(int code, NdPageList<NdFriendUserInfo> ret) {
				onPageLoaded(code, ret);
			}

		};
		addGlobalListener(listener);
		NdPagination pagination = new NdPagination();
		// Page indexes are sent one-based, so loader index 2 requests page 3.
		pagination.setPageIndex(pageIndex + 1);
		pagination.setPageSize(pageController.getPageSize());

		manager.getFriendListByApp(pagination, this.appId, super.getContext(),
				listener);
	}

	@Override
	protected void onLoad(boolean needPrepare, int pageIndex) {
		if (needPrepare) {
			readArguments();
			pageLoader.bind(super.getContext(), listView, this, pageController);
			pageLoader.init();
		} else {
			// A reload without prepare drops the selection when clearSelection finds an enabled
			// entry, then asks the loader to redraw its rows.
			clearSelection();
			pageLoader.notifyDataChanged();
		}
	}

}
