/*
 * Sends an invitation message to one user on a third-party platform. openThirdPartyInvite stores
 * the user and platform in bundle 109 and shows view 116. On the first load
 * restoreThirdPartyArguments reads them back, titles the view with the platform name, and requests
 * a resource page whose text becomes the editor's default. The send button rejects blank text,
 * then calls sendAccountContent. On success it marks the user invited and closes that platform's
 * friend list.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.entry.ResPageInfo;
import com.nd.commplatform.entry.ThirdPlatformUserInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class ThirdPartyInviteContent extends NdFrameInnerContent {

	public static void openThirdPartyInvite(ThirdPlatformUserInfo platformUser, NdThirdPartyPlatform platform) {
		MessageBundle ctx = new MessageBundle(109);
		// Despite the key name, a single user object is stored here.
		ctx.put("thirdPlatformUserInfoList", platformUser);
		ctx.put("ndThirdPartyPlatform", platform);
		ControlCenterManager.showView(116, ctx);
	}

	public ThirdPartyInviteContent(Context context) {
		super(context);
	}

	private EditText descEdit;
	private NdCallbackListener inviteListener;
	private NdThirdPartyPlatform platform;
	private ThirdPlatformUserInfo platformUser;

	private void restoreThirdPartyArguments() {
		MessageBundle ctx = ControlCenterManager.getCallback(109);
		if (ctx != null) {
			platformUser = (ThirdPlatformUserInfo) ctx.get("thirdPlatformUserInfoList");
			platform = (NdThirdPartyPlatform) ctx.get("ndThirdPartyPlatform");
			// The title is set here rather than in onPrepare, so notifyOuterShow is needed to push
			// it to the frame.
			titleText = getContext().getString(ResourceIds.string.third_party_invite_title, platform.getName());
			notifyOuterShow();
		}
		ControlCenterManager.removeCallback(109);

		NdCallbackListener listener = new NdCallbackListener() {
			public void onResPage(int responseCode, ResPageInfo info) {
				// The busy indicator is lowered on every response. The editor text is replaced
				// only on success; otherwise it stays empty and shows the hint.
				changeVisibleCount(false);

				if (responseCode == 0) {
					// The app info and URL are joined with no separator, and the date-time follows
					// after one space.
					descEdit.setText(info.getAppInfo() + info.getAppUrl() + " " + info.getDateTime());
				}
			}

			@Override
			public void callback(int responseCode, Object result) {
				onResPage(responseCode, (ResPageInfo) result);
			}
		};

		addListener(0, listener);

		// Raised before the request and lowered in onResPage.
		changeVisibleCount(true);

		AccountManager.getInstance().getResPage(1, (String) null, getContext(), (NdCallbackListener) listener);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.layout.invite_edit, null);
	}

	@Override
	protected void onPrepare() {
		this.needsRefresh = true;
		this.needsReload = true;

		hasPanel = true;
		text = getContext().getString(ResourceIds.string.send);
		clickListener = new View.OnClickListener() {
			public void onClick(final View v) {
				String desc = descEdit.getText().toString();
				// Because "".trim() is empty, whitespace-only text counts as blank. In that case
				// the method returns before the button is disabled.
				if (desc == null || desc.trim().equals("".trim())) {
					ToastHelper.showToast(getContext(), ResourceIds.string.invite_content_empty);
					return;
				}

				v.setEnabled(false);
				changeVisibleCount(true);

				inviteListener = new NdCallbackListener() {
					public void callback(int responseCode, Object result) {
						if (responseCode == 0) {
							ToastHelper.showToast(getContext(), ResourceIds.string.third_party_invite_sent);
							// Marking the user invited happens before the platform's friend list
							// is closed.
							platformUser.setInvite(true);

							ThirdPartyManager.closeFriendList(platform);
						} else {
							ToastHelper.showErrorToast(this, getContext(), responseCode);
						}
						v.setEnabled(true);
						changeVisibleCount(false);
					}
				};

				addListener(0, inviteListener);

				AccountManager accountManager = AccountManager.getInstance();
				accountManager.sendAccountContent(platformUser.getId(),
						Integer.parseInt(platform.getType()), desc, getContext(), inviteListener);
			}
		};

		showTitle = true;
		useScrollView = false;
	}

	@Override
	protected void onViewCreated(View rootView) {
		descEdit = (EditText) findViewById(ResourceIds.id.invite_content);
		descEdit.setHint(ResourceIds.string.invite_content_hint);
		descEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(300) });
		// Shows at least 8 lines, on top of the 300-character cap.
		descEdit.setMinLines(8);
	}

	@Override
	protected void onLoad(boolean first, int pageIndex) {
		if (first) {
			restoreThirdPartyArguments();
		}
	}
}
