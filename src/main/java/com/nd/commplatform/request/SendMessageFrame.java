/*
 * Screen for composing a private message to one receiver. open stores the receiver's uin and
 * nickname in a bundle under id 3013 and asks the control center to refresh. onLoad reads them
 * back only when arriving from screen 114. The send button validates input and calls
 * AccountManager.sendMsg. A listener registered under slot 102 marks a send in flight until its
 * callback removes it.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class SendMessageFrame extends NdFrameInnerContent {
	private static final String KEY_UIN = "Uin";
	private static final String KEY_NICKNAME = "Nickname";
	private EditText nicknameEdit;
	private ImageView pickButton;
	private EditText contentEdit;
	private String uin;
	private String nickname;

	public SendMessageFrame(Context context) {
		super(context);
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.sendMessage, null);
	}

	public static void open(String uin, String nickname) {
		// Id 3013 is the key restoreState later uses to fetch and then remove this bundle.
		MessageBundle param = new MessageBundle(3013);
		param.setAttr(KEY_UIN, uin);
		param.setAttr(KEY_NICKNAME, nickname);
		ControlCenterManager.refreshView(param);
	}

	public static void show() {
		ControlCenterManager.showView(110, null);
	}

	@Override
	protected void onPrepare() {
		showTitle = true;
		super.useScrollView = false;
		super.needsRefresh = true;
		super.needsReload = true;
		super.titleText = getContext().getString(ResourceIds.StringIds.sendMessageTitle);
		super.hasPanel = true;
		super.text = getContext().getString(ResourceIds.StringIds.sendButton);
		super.clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A listener still registered under 102 means an earlier send has not returned, so
				// further taps are ignored.
				if (SendMessageFrame.this.getListener(102) != null) {
					return;
				}
				final String content = SendMessageFrame.this.contentEdit
						.getText().toString();
				// Without a receiver uin nothing is sent; only a toast is shown.
				if (SendMessageFrame.this.uin == null) {
					ToastHelper.showToast(SendMessageFrame.this.getContext(),
							ResourceIds.StringIds.noReceiver);
				} else if (ActivityUtils.validateNonEmpty(
						SendMessageFrame.this.getContext(), content)) {
					NdCallbackListener<Object> listener = new NdCallbackListener<Object>() {
						@Override
						public void callback(int code, Object data) {
							// The in-flight listener is removed and the visible count is
							// decremented before the result is reported, pairing with the
							// registration and increment made before sending.
							SendMessageFrame.this.removeListeners(102);
							SendMessageFrame.this.changeVisibleCount(false);
							if (code == 0) {
								ToastHelper.showToast(SendMessageFrame.this
										.getContext(),
										ResourceIds.StringIds.sendSuccess);
								// On success the view is left with a null bundle.
								ControlCenterManager.refreshView((MessageBundle) null);
							} else {
								ToastHelper.showErrorToast(this,
										SendMessageFrame.this.getContext(),
										code);
							}
						}
					};
					// Registration happens before sendMsg, so a second tap during the request
					// already sees the guard.
					SendMessageFrame.this.addListener(102, listener);
					SendMessageFrame.this.changeVisibleCount(true);
					NdMsgContent msgContent = new NdMsgContent();
					msgContent.setContent(content);
					AccountManager.getInstance().sendMsg(
							SendMessageFrame.this.uin, msgContent,
							SendMessageFrame.this.getContext(), listener);
				}
			}
		};
	}

	@Override
	protected void onViewCreated(View contentView) {
		nicknameEdit = (EditText) findViewById(ResourceIds.ViewIds.receiverNickname);
		// Tapping the nickname field behaves like tapping the pick button. pickButton is assigned
		// a few lines later, but always before any click can occur.
		nicknameEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickButton.performClick();
			}
		});
		contentEdit = (EditText) findViewById(ResourceIds.ViewIds.messageContent);
		pickButton = (ImageView) findViewById(ResourceIds.ViewIds.pickFriend);
		pickButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FriendListView.openFriendList();
			}
		});
		// Message content is limited to 140 characters and shown at least eight lines tall.
		contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				140) });
		contentEdit.setMinLines(8);
	}

	@Override
	protected void onLoad(boolean isRefresh, int preActivityId) {
		// State is restored only on a non-refresh load coming from screen 114; any other load
		// keeps the current uin and nickname.
		if (!isRefresh && preActivityId == 114) {
			restoreState();
		}
	}

	private void restoreState() {
		final MessageBundle bundle = ControlCenterManager.getCallback(3013);
		if (bundle != null) {
			uin = (String) bundle.getAttr(KEY_UIN);
			nickname = (String) bundle.getAttr(KEY_NICKNAME);
			// The bundle is removed after reading, so one open call feeds exactly one restore.
			ControlCenterManager.removeCallback(3013);
			fillNickname();
		}
	}

	private void fillNickname() {
		nicknameEdit.setText(nickname);
	}
}
