/*
 * Paged list of private messages from other users. onPageStart requests page pageOffset + 1 from
 * AccountManager. resolveNicknames rewrites each sender's nickname to a display name before the
 * page reaches pageLoader. Rows use a MessageItemHolder whose field maps send time, nickname, uin
 * and content onto the row. Clicking a row sets its status true and opens a chat with the sender.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdUserMsgInfo;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdMessageListItem;

import java.util.List;

public class UserMessageAdapter extends PagedListView<NdUserMsgInfo> implements
		ListDataSource<NdUserMsgInfo> {

	public UserMessageAdapter(Context context) {
		super(context);
	}

	@Override
	public View createItemView(LayoutInflater inflater) {
		return (NdMessageListItem) inflater.inflate(ResourceIds.LayoutIds.messageListItem, null);
	}

	@Override
	public View createFooter(LayoutInflater inflater) {
		return (NdListViewFooter) inflater.inflate(ResourceIds.LayoutIds.listFooter, null);
	}

	@Override
	public View createEmptyView(LayoutInflater inflater) {
		return (NdListBlankView) inflater.inflate(ResourceIds.LayoutIds.listBlank, null);
	}
	
	@Override
	public void unbindEmpty(View view) {
		NdListBlankView blankView = (NdListBlankView) view;
		blankView.showMessage(ResourceIds.ColorIds.listBlankBackground);
	}

	@Override
	public void bindFooter(View view, int position, int lastVisibleItem,
			boolean isLastScreen) {
		NdListViewFooter footView = (NdListViewFooter) view;
		// The footer shows its loading state only when isLastScreen is true.
		footView.setLoading(isLastScreen);
	}

	@Override
	public void bindEmpty(View view, int position) {
		NdListBlankView blankView = (NdListBlankView) view;
		blankView.showEmptyText(ResourceIds.StringIds.userMessageEmpty);
	}

	@Override
	public ItemHolder createHolder(View view) {
		// hint and text come from the sender's user info, which these getters assume is non-null.
		// The checksum identity is read from and written to that same user info.
		return new MessageItemHolder<NdUserMsgInfo>((NdMessageListItem) view, new ExtendedItemField<NdUserMsgInfo>() {
			@Override
			public String getExtra() {
				return value.getSendTime();
			}
			@Override
			public String getHint() {
				return value.getUserInfo().getNickName();
			}
			public String getContentText() {
				return value.getMsgContent().getContent();
			}
			@Override
			public String getText() {
				return value.getUserInfo().getUin();
			}
			@Override
			public CharSequence getDescription() {
				return getContentText();
			}
			@Override
			public boolean isOptional() {
				// A row counts as optional while its message status is false.
				return !value.isStatus();
			}

			@Override
			public void setIdentity(String checkSum) {
				value.getUserInfo().setCheckSum(checkSum);
			}

			@Override
			public String getIdentity() {
				return value.getUserInfo().getCheckSum();
			}
		});
	}

	@Override
	public void onItemClick(NdUserMsgInfo value, ItemHolder holder) {
		// Status is set true before the chat opens, so a later rebind of this row no longer
		// reports it as optional.
		value.setStatus(true);
		UserChatView.openUserChat(value.getUserInfo());
	}

	@Override
	public void bindItem(ItemHolder holder, NdUserMsgInfo value) {
		MessageItemHolder<NdUserMsgInfo> userHolder = (MessageItemHolder<NdUserMsgInfo>) holder;
		userHolder.bind(value);
	}

	@Override
	public void bindPlaceholder(ItemHolder holder) {
		MessageItemHolder<NdUserMsgInfo> userHolder = (MessageItemHolder<NdUserMsgInfo>) holder;
		userHolder.clear();
	}

	@Override
	public void onPageStart(int pageOffset) {
		AccountManager accountManger = AccountManager.getInstance();
		NdCallbackListener<NdPageList<NdUserMsgInfo>> listener =
				new NdCallbackListener<NdPageList<NdUserMsgInfo>>() {
			@Override
			public void callback(int code, NdPageList<NdUserMsgInfo> data) {
				// The page is passed on after nickname resolution; a null response passes through
				// as null.
				pageLoader.requestPage(this, code, resolveNicknames(data));
			}
		};
		NdPagination pagination = new NdPagination();
		// Pages are requested 1-based: offset 0 asks for page 1.
		pagination.setPageIndex(pageOffset + 1);
		pagination.setPageSize(listAdapter.getPageSize());
		if (this.parentContent != null) {
			// The listener is registered with the parent content only when one is attached; the
			// request is sent either way.
			this.parentContent.addGlobalListener(listener);
		}
		accountManger.getUserMsgList(pagination, super.getContext(), listener);
	}

	private NdPageList<NdUserMsgInfo> resolveNicknames(
			NdPageList<NdUserMsgInfo> data) {
		// Nicknames are rewritten in place, and the same page object is returned.
		if (data != null) {
			List<NdUserMsgInfo> messages = data.getList();
			if (messages != null) {
				int count = messages.size();
				for (int i = 0; i < count; i++) {
					NdUserMsgInfo message = messages.get(i);
					NdBaseUserInfo info = message.getUserInfo();
					// The display name is worked out from the uin and the nickname together, then
					// replaces the stored nickname.
					final String displayName = ActivityUtils.resolveDisplayName(
							info.getUin(), info.getNickName());
					info.setNickName(displayName);
				}
			}
		}
		return data;
	}
}
