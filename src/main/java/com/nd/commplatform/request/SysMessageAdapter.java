/*
 * Paged list of system messages. onPageStart asks AccountManager for one page. resolveSysMessages
 * wraps each NdSysMsgInfo in a TagPanel and forces status false for entries whose absolute index
 * falls below readCount, then hands the page to pageLoader. Each row uses a MessageItemHolder
 * whose field maps TagPanel getters onto the row's slots, with an overridden loadIcon that fetches
 * the app icon. Clicking a row calls markStatus and passes it to SysMessageRouter.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdSysMsgInfo;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdMessageListItem;

import java.util.ArrayList;
import java.util.List;

public class SysMessageAdapter extends PagedListView<TagPanel> implements ListDataSource<TagPanel> {
	/**
	 * Count of leading entries, across all pages, whose status is forced false. The default of 0
	 * affects none.
	 */
	private int readCount = 0;

	public SysMessageAdapter(Context context) {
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
		blankView.showEmptyText(ResourceIds.StringIds.sysMessageEmpty);
	}

	@Override
	public ItemHolder createHolder(View view) {
		// The row field maps send time to extra, app name to hint, app id to text and message text
		// to description. isOptional is true while the entry's status is false, and the identity
		// is the TagPanel's checksum.
		return new MessageItemHolder<TagPanel>((NdMessageListItem) view, new ExtendedItemField<TagPanel>() {
			@Override
			public String getExtra() {
				return value.getSendTime();
			}
			@Override
			public String getHint() {
				return value.getAppName();
			}
			@Override
			public String getText() {
				return value.getAppId();
			}
			public String getContentText() {
				return value.getText();
			}
			@Override
			public CharSequence getDescription() {
				return getContentText();
			}
			@Override
			public boolean isOptional() {
				return !value.isStatus();
			}
			@Override
			public void setIdentity(String checkSum) {
				value.setCheckSum(checkSum);
			}
			@Override
			public String getIdentity() {
				return value.getCheckSum();
			}
		}) {
			@Override
			protected void showDefaultIcon() {
				item.iconView.setImageResource(ResourceIds.DrawableIds.defaultAppIcon);
			}
			@Override
			protected void loadIcon(String appId, String checkSum) {
				// The default icon goes up first; a null appId returns with only the default
				// showing.
				showDefaultIcon();
				if (appId == null) {
					return;
				}
				if (checkSum == null) {
					// A null checksum is sent as an empty string.
					checkSum = ""; //$NON-NLS-1$
				}
				AccountManager accountManger = AccountManager.getInstance();
				iconCallback = new NdCallbackListener<NdIcon>() {
					@Override
					public void callback(int code, NdIcon data) {
						if (data != null) {
							Bitmap bitmap = data.getImg();
							if (bitmap != null) {
								// The checksum that comes back with the image is recorded through
								// the field before the bitmap replaces the default.
								field.setSafeIdentity(data.getCheckSum());
								item.iconView.setImageBitmap(bitmap);
							}
						}
					}
				};
				accountManger.loadAppIcon(appId, checkSum,
						1, view.getContext(), iconCallback);
			}
		};
	}

	@Override
	public void onItemClick(TagPanel value, ItemHolder holder) {
		value.markStatus();
		SysMessageRouter.route(value);
	}

	@Override
	public void bindItem(ItemHolder holder, TagPanel value) {
		MessageItemHolder<TagPanel> userHolder = (MessageItemHolder<TagPanel>) holder;
		userHolder.bind(value);
	}

	@Override
	public void bindPlaceholder(ItemHolder holder) {
		MessageItemHolder<TagPanel> userHolder = (MessageItemHolder<TagPanel>) holder;
		userHolder.clear();
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	@Override
	public void onPageStart(int pageOffset) {
		AccountManager accountManger = AccountManager.getInstance();
		NdCallbackListener<NdPageList<NdSysMsgInfo>> listener =
				new NdCallbackListener<NdPageList<NdSysMsgInfo>>() {
			@Override
			public void callback(int code, NdPageList<NdSysMsgInfo> data) {
				// The listener itself is passed along with the code and converted page; a null
				// response converts to null.
				pageLoader.requestPage(this, code, resolveSysMessages(data));
			}
		};
		NdPagination pagination = new NdPagination();
		// Pages are requested 1-based: offset 0 asks for page 1 with the adapter's page size.
		pagination.setPageIndex(pageOffset + 1);
		pagination.setPageSize(listAdapter.getPageSize());
		if (this.parentContent != null) {
			// Registered with the parent content only when one is attached; the request is sent
			// either way.
			this.parentContent.addGlobalListener(listener);
		}
		accountManger.getSysMsgList(pagination, super.getContext(), listener);
	}

	private NdPageList<TagPanel> resolveSysMessages(
			NdPageList<NdSysMsgInfo> data) {
		if (data == null) {
			return null;
		}
		// Converts the server's 1-based index back to 0-based and clamps at 0, so a returned index
		// of 0 is treated as the first page.
		int pageIndex = data.getPagination().getPageIndex() - 1;
		if (pageIndex < 0) {
			pageIndex = 0;
		}
		NdPageList<TagPanel> sysMessages = new NdPageList<TagPanel>();
		sysMessages.setPagination(data.getPagination());
		sysMessages.setTotalCount(data.getTotalCount());
		List<NdSysMsgInfo> sysInfos = data.getList();
		if (sysInfos != null) {
			List<TagPanel> messages = new ArrayList<TagPanel>();
			TagPanel message;
			NdSysMsgInfo sysInfo;
			int count = sysInfos.size();
			for (int i = 0; i < count; i++) {
				sysInfo = sysInfos.get(i);
				message = new TagPanel(sysInfo, getContext());
				// Absolute index is pageSize × pageIndex + i. With page size 10, second page
				// (pageIndex 1), i = 3 gives 13, and with readCount 15, that entry's status is set
				// false.
				if (listAdapter.getPageSize() * pageIndex + i < readCount) {
					sysInfo.setStatus(false);
				}
				messages.add(message);
			}
			sysMessages.setList(messages);
		}
		return sysMessages;
	}
}
