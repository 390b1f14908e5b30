/*
 * Chat screen with one user, showing their nickname, avatar and emotion text in the header and
 * paging through the messages exchanged with them. openUserChat stores the user in message bundle
 * 3011 and shows view 113. The first load reads that bundle back, fills the header and binds a
 * PageLoader with this view as the list data source. The loader then drives onPageStart and the
 * create and bind methods here. A successful send refreshes the list.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdTinyMsgInfo;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdMessageRecordListItem;

/**
 * 会话界面
 * 
 */
public class UserChatView extends NdFrameInnerContent implements
		ListDataSource<NdTinyMsgInfo> {
	/** 头部 */
	private View profileArea;

	/** 消息列表 */
	private ListView messageList;

	/**
	 * Drives paging, and onPageStart hands each server result back to it through requestPage.
	 */
	private PageLoader<NdPageList<NdTinyMsgInfo>, NdTinyMsgInfo> pageLoader = new PageLoader<NdPageList<NdTinyMsgInfo>, NdTinyMsgInfo>();

	/**
	 * Supplies the page size used in each request from onPageStart.
	 */
	private ListPager<NdTinyMsgInfo> listAdapter = new ListPager<NdTinyMsgInfo>();

	private ImageView avatarView;

	private TextView nicknameView;

	private TextView emotionView;

	private Button sendButton;

	private EditText inputField;

	/**
	 * Taken from bundle 3011 on first load. Its uin is used by the send, page, avatar, user-info
	 * and profile-click calls.
	 */
	private NdBaseUserInfo userInfo;

	public UserChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 静态方法，通过它来打开此窗口
	 * 
	 * @param userInfo
	 */
	public static void openUserChat(NdBaseUserInfo userInfo) {
		// The attribute key matches the one loadUserInfo reads, and that method removes the bundle
		// after use.
		MessageBundle callback = new MessageBundle(3011);
		callback.setAttr("ndBaseUserInfo", userInfo);
		ControlCenterManager.showView(113, callback);
	}

	private void sendMessage(String msg) {

		final NdMsgContent msgContent = new NdMsgContent();
		msgContent.setContent(msg);

		// On any result the send button is re-enabled, the visible count raised at send time is
		// lowered and the keyboard is hidden. Success also refreshes the list so the new message
		// appears.
		final NdCallbackListener callback = new NdCallbackListener() {
			@Override
			public void callback(int code, Object response) {

				onResult(code, (String) response);
			}

			public void onResult(int code, String nd2SendMsgResp) {
				changeVisibleCount(false);
				sendButton.setEnabled(true);
				ControlCenterManager.hideSoftKeyboard();
				if (code != 0) {
					ToastHelper.showErrorToast(this, getContext(), code);
				} else {
					pageLoader.refresh();
				}

			}

		};

		addGlobalListener(callback);
		// The button stays disabled until the callback runs, so only one send is pending at a
		// time.
		sendButton.setEnabled(false);
		changeVisibleCount(true);
		AccountManager.getInstance().sendMsg(userInfo.getUin(), msgContent,
				getContext(), callback);

	}

	/** 点击发送按钮 */
	private void onSendClicked() {
		String content = inputField.getText().toString();
		// Whitespace-only input such as "   " trims to empty, so it only shows a toast and leaves
		// the field unchanged.
		if (content == null || content.trim().equals("".trim())) {
			ToastHelper.showToast(getContext(), ResourceIds.string.empty_message);
			return;
		}

		// The field is cleared before the request, so text from a failed send is not put back.
		inputField.setText(null);
		sendMessage(content);
	}

	private void onInputFocusLost() {
		ControlCenterManager.hideSoftKeyboard();
	}

	/** 加载用户信息 */
	private void loadUserInfo() {
		// If no bundle is found, userInfo keeps any earlier value.
		MessageBundle callback = ControlCenterManager.getCallback(3011);
		if (callback != null) {
			this.userInfo = (NdBaseUserInfo) callback
					.getAttr("ndBaseUserInfo");
		}

		// 清除引用
		ControlCenterManager.removeCallback(3011);

		nicknameView.setText(userInfo.getNickName());

		// 异步加载头像
		final NdCallbackListener iconListener = new NdCallbackListener() {

			@Override
			public void callback(int code, Object response) {
				onIconLoaded(code, (NdIcon) response);
			}

			public void onIconLoaded(int code, NdIcon nd2Icon) {
				// Falls back to the default avatar when the request fails or returns no icon or no
				// bitmap.
				if (code != 0
						|| nd2Icon == null || nd2Icon.getImg() == null) {
					avatarView.setImageResource(ResourceIds.drawable.default_avatar);
				} else {
					avatarView.setImageBitmap(nd2Icon.getImg());
				}
			}

		};
		AccountManager.getInstance().loadPortraitIcon(userInfo.getUin(),
				userInfo.getCheckSum(),
				ActivityUtils.getScreenLevel(getContext()), getContext(),
				iconListener);

		// 异步请求心情
		NdCallbackListener infoListener = new NdCallbackListener() {
			@Override
			public void callback(int code, Object response) {
				onUserInfo(code, (NdUserInfo) response);
			}

			public void onUserInfo(int code, NdUserInfo nd2UinfoResp) {
				// Only a successful user-info reply updates the emotion line, and a failure shows
				// an error toast.
				if (code == 0) {
					emotionView.setText(nd2UinfoResp.getEmotion());
				} else {
					ToastHelper.showErrorToast(this, getContext(), code);
				}

			}

		};

		AccountManager.getInstance().getUserInfo(userInfo.getUin(), 4,
				getContext(), infoListener);

	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.layout.user_chat, null);
	}

	@Override
	protected void onPrepare() {
		needsRefresh = true;
		needsReload = true;
		titleText = getContext().getString(ResourceIds.string.chat_title);
		hasPanel = false;
		showTitle = true;
		useScrollView = false;
	}

	@Override
	protected void onViewCreated(View view) {
		this.avatarView = (ImageView) findViewById(ResourceIds.id.avatar);
		this.nicknameView = (TextView) findViewById(ResourceIds.id.nickname);
		this.emotionView = (TextView) findViewById(ResourceIds.id.emotion);
		// Keeps the emotion text on a single line.
		this.emotionView.setTransformationMethod(SingleLineTransformationMethod
				.getInstance());
		this.inputField = (EditText) findViewById(ResourceIds.id.input);
		this.inputField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus hides the soft keyboard. onLoad clears focus on every load, which
				// triggers this when the field held focus.
				if (!hasFocus)
					onInputFocusLost();
			}

		});

		this.sendButton = (Button) findViewById(ResourceIds.id.send_button);
		this.sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendClicked();
			}
		});

		messageList = (ListView) findViewById(ResourceIds.id.message_list);
		profileArea = (View) findViewById(ResourceIds.id.profile_area);
		profileArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before userInfo is known are ignored.
				if (userInfo != null) {
					ProfileLauncher.openContact(userInfo.getUin());
				}
			}
		});
	}

	@Override
	public void bindEmpty(View v, int count) {
		// Shows the no-messages text whenever the list is empty, and count is unused.
		NdListBlankView emptyView = (NdListBlankView) v;
		emptyView.showEmptyText(ResourceIds.string.no_messages);
	}

	@Override
	public void bindFooter(View v, int page, int count, boolean pageLoading) {
		NdListViewFooter listViewFooter = (NdListViewFooter) v;
		// The footer's loading indicator follows the pageLoading flag, while page and count are
		// unused.
		listViewFooter.setLoading(pageLoading);
	}

	@Override
	public void bindPlaceholder(ItemHolder holder) {
	}

	@Override
	public void bindItem(ItemHolder holder, NdTinyMsgInfo entity) {

		// The cast relies on createHolder, which wraps each item view in a
		// MessageRecordItemHolder.
		MessageRecordItemHolder recordHolder = (MessageRecordItemHolder) holder;

		// Rows are left unbound when the entity, its uin or the logged-in uin is null.
		// resetHolder does nothing, so a reused holder keeps its earlier values.
		if (entity == null || entity.getUin() == null
				|| AccountManager.getInstance().getLoginUin() == null)
			return;

		// 设置时间
		recordHolder.setDate(entity.getSendTime());

		// 判断自己的消息或别人的消息
		if (entity.getUin().equals(AccountManager.getInstance().getLoginUin())) {
			// Rows whose uin equals the logged-in uin show the content via setAmount; all
			// others use setName.
			recordHolder.showAmount(entity.getMsgContent().getContent());
		} else {
			recordHolder.showName(entity.getMsgContent().getContent());
		}
	}

	@Override
	public void onItemClick(NdTinyMsgInfo entity, ItemHolder holder) {

	}

	@Override
	protected void onLoad(boolean firstLoad, int direct) {
		if (firstLoad) {
			loadUserInfo();
			// loadUserInfo runs before binding because onPageStart reads userInfo's uin for each
			// page request.
			pageLoader.bind(super.getContext(), messageList, this, listAdapter);
			pageLoader.init();
		}
		if (inputField != null) {
			inputField.clearFocus();
		}
	}

	@Override
	public View createEmptyView(LayoutInflater inflater) {
		// The empty, footer and item views created here are the types that bindEmpty, bindFooter
		// and createHolder cast to.
		return (NdListBlankView) inflater.inflate(ResourceIds.layout.list_blank, null);
	}

	@Override
	public ItemHolder createHolder(View view) {
		return new MessageRecordItemHolder((NdMessageRecordListItem) view);
	}

	@Override
	public void onPageStart(int pageindex) {
		AccountManager manager = AccountManager.getInstance();
		// The listener itself is passed to requestPage along with the result code and page.
		NdCallbackListener listener = new NdCallbackListener() {
			@Override
			public void callback(int code, Object response) {
				onPage(code, (NdPageList<NdTinyMsgInfo>) response);
			}

			public void onPage(int code,
					NdPageList<NdTinyMsgInfo> nd2MessagesResp) {
				pageLoader.requestPage(this, code, nd2MessagesResp);
			}

		};

		addGlobalListener(listener);
		NdPagination nd2Pagination = new NdPagination();
		// The request index is one higher than pageindex, so pageindex 0 is requested as page 1
		// and pageindex 2 as page 3.
		nd2Pagination.setPageIndex(pageindex + 1);
		nd2Pagination.setPageSize(listAdapter.getPageSize());
		manager.getFriendMsgList(userInfo.getUin(), nd2Pagination, getContext(),
				listener);
	}

	@Override
	public View createFooter(LayoutInflater inflater) {
		return (NdListViewFooter) inflater.inflate(ResourceIds.layout.list_footer, null);
	}

	@Override
	public void unbindEmpty(View blankView) {

		NdListBlankView listBlankView = (NdListBlankView) blankView;
		listBlankView.showMessage(ResourceIds.color.blank_background);

	}

	@Override
	public View createItemView(LayoutInflater inflater) {
		return (NdMessageRecordListItem) inflater.inflate(ResourceIds.layout.message_record_item, null);
	}

	public UserChatView(Context context) {
		super(context);
	}

}
