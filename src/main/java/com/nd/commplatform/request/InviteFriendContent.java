/*
 * Edits and sends one invitation note to a group of friends. openInvite stores the friend wrappers
 * and an optional text in bundle 110 and shows view 117, and the first onLoad restores them.
 * onViewCreated fills the editor with a default text built from the current user name, and a
 * non-null inviteDesc then replaces it. The panel's send button collects each friend's uin and
 * submits the note, and on success marks every wrapper enabled and refreshes the view.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendContent extends NdFrameInnerContent {

	private EditText descEdit;
	/**
	 * Wrappers passed to openInvite; their enabled flags are set after a successful send.
	 */
	private List<FriendUserWrapper<NdFriendUserInfo>> friends;
	private String inviteDesc;

	public static void openInvite(List<FriendUserWrapper<NdFriendUserInfo>> friends, String inviteDesc) {
		MessageBundle params = new MessageBundle(110);
		params.put("ndInviteFriendUserInfo_list", friends);
		params.put("inviteDesc", inviteDesc);
		ControlCenterManager.showView(117, params);
	}

	public InviteFriendContent(Context context) {
		super(context);
	}

	private NdCallbackListener inviteListener;

	/**
	 * Consumes bundle 110; the keys must match the ones openInvite writes.
	 */
	private void restoreInviteArguments() {
		MessageBundle ctx = ControlCenterManager.getCallback(110);
		if (ctx != null) {
			friends = (List<FriendUserWrapper<NdFriendUserInfo>>) ctx.get("ndInviteFriendUserInfo_list");
			inviteDesc = (String) ctx.get("inviteDesc");
		}
		ControlCenterManager.removeCallback(110);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.layout.invite_edit, null);
	}

	@Override
	protected void onPrepare() {
		this.needsRefresh = true;
		this.needsReload = true;

		titleText = getContext().getString(ResourceIds.string.invite_friend_title);

		hasPanel = true;
		text = getContext().getString(ResourceIds.string.send);
		clickListener = new View.OnClickListener() {
			public void onClick(final View v) {
				// The button stays disabled and the busy indicator shown until the callback runs,
				// which blocks a second send while one is pending.
				v.setEnabled(false);
				changeVisibleCount(true);

				String desc = descEdit.getText().toString();

				inviteListener = new NdCallbackListener() {
					public void callback(int responseCode, final Object result) {
						// Drops the slot-0 registration made just before the request.
						removeListeners(0);
						
						if (responseCode == 0) {
							ToastHelper.showToast(getContext(), ResourceIds.string.invite_sent);
							// On success every invited friend is marked invited (enabled, which the
							// list shows as invited) before the view is left.
							for (FriendUserWrapper<NdFriendUserInfo> friendInfo : friends) {
								friendInfo.setEnabled(true);
							}
							ControlCenterManager.refreshView((MessageBundle) null);
						} else {
							ToastHelper.showErrorToast(this, getContext(), responseCode);
						}
						// Runs on both success and failure, so the button is usable again either
						// way.
						v.setEnabled(true);
						changeVisibleCount(false);
					}
				};

				List<String> uins = new ArrayList<String>();
				for (FriendUserWrapper<NdFriendUserInfo> friendInfo : friends) {
					uins.add(friendInfo.info.getBaseUserInfo().getUin());
				}

				// An empty friend list sends nothing.
				if (uins.size() > 0) {
					addListener(0, inviteListener);
					AccountManager accountManager = AccountManager.getInstance();
					accountManager.submitUinListNote(uins, desc, getContext(), inviteListener);
				}
			}
		};

		showTitle = false;
		useScrollView = true;
	}

	@Override
	protected void onViewCreated(View rootView) {
		descEdit = (EditText) findViewById(ResourceIds.id.invite_content);
		descEdit.setHint(null);
		// Caps the note at 300 characters.
		descEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(300) });
		descEdit.setText(getContext().getString(ResourceIds.string.invite_default_text, AccountManager.getInstance().getUserName()));
	}

	@Override
	protected void onLoad(boolean first, int pageIndex) {
		if (first) {
			restoreInviteArguments();
		}

		// Only on the first load, so a later reload does not overwrite what the user has edited.
		if (first && inviteDesc != null) {
			descEdit.setText(inviteDesc);
		}
	}
}
