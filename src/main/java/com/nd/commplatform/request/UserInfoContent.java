/*
 * Shows another user's profile fields. openForUin stores the uin in bundle 3009 and shows view
 * 103. onPrepare restores it first, so the uin is known before any load. Each onLoad with a uin,
 * not just the first, requests that user's info and fills in the nickname, true name, sex,
 * signature row and location.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class UserInfoContent extends NdFrameInnerContent {

	private static final String UIN_KEY = "Uin";

	public static void openForUin(String uin) {
		MessageBundle ctx = new MessageBundle(3009);
		ctx.put(UIN_KEY, uin);
		ControlCenterManager.showView(103, ctx);
	}

	public UserInfoContent(Context context) {
		super(context);
	}

	private String uin;

	private View hiddenView;
	private TextView nickNameView;
	private TextView trueNameView;
	private TextView sexView;
	private TextView signatureView;
	private TextView locationView;

	/**
	 * Consumes bundle 3009; a missing bundle leaves uin null, and onLoad then does nothing.
	 */
	private void restoreUin() {
		MessageBundle ctx = ControlCenterManager.getCallback(3009);
		if (ctx != null) {
			uin = (String) ctx.get(UIN_KEY);
		}
		ControlCenterManager.removeCallback(3009);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.layout.user_info, null);
	}

	@Override
	protected void onPrepare() {
		restoreUin();

		this.needsRefresh = true;
		this.needsReload = true;

		titleText = getContext().getString(ResourceIds.string.user_info_title);

		hasPanel = false;

		showTitle = true;
		useScrollView = true;
	}

	@Override
	protected void onViewCreated(View rootView) {
		hiddenView = findViewById(ResourceIds.id.user_info_extra_row);
		// The extra row is always hidden for this view.
		hiddenView.setVisibility(View.GONE);
		nickNameView = (TextView) findViewById(ResourceIds.id.user_info_nickname);
		trueNameView = (TextView) findViewById(ResourceIds.id.user_info_true_name);
		sexView = (TextView) findViewById(ResourceIds.id.user_info_sex);
		signatureView = (TextView) findViewById(ResourceIds.id.user_info_signature);
		locationView = (TextView) findViewById(ResourceIds.id.user_info_location);
	}

	@Override
	protected void onLoad(boolean first, int pageIndex) {
		if (uin != null) {
			AccountManager am = AccountManager.getInstance();

			// Set up listener for profile request.
			final String imageUin = uin;
			NdCallbackListener listener = new NdCallbackListener() {
				public void onUserInfo(int responseCode, NdUserInfo userInfo) {
					// Lowers the busy indicator raised before the request, whatever the outcome.
					changeVisibleCount(false);

					// A failed code shows an error toast but does not stop the fields from being
					// filled when userInfo is still present.
					if (responseCode != 0) {
						ToastHelper.showErrorToast(this, getContext(), responseCode);
					}
					if (userInfo != null) {
						nickNameView.setText(userInfo.getNickName());
						trueNameView.setText(userInfo.getTrueName());
						// Any sex other than Male or Female leaves sexView unchanged.
						if (userInfo.getSex() == NdSex.Male) {
							sexView.setText(getContext().getResources().getString(ResourceIds.string.sex_male));
						} else if (userInfo.getSex() == NdSex.Female) {
							sexView.setText(getContext().getString(ResourceIds.string.sex_female));
						}
						// The signature field shows the birthday text built by ActivityUtils.
						signatureView.setText(ActivityUtils.getBirthdayText(userInfo));
						locationView.setText(ActivityUtils.getLocationText(getContext(), userInfo));
					}
				}

				@Override
				public void callback(int responseCode, Object result) {
					onUserInfo(responseCode, (NdUserInfo) result);
				}
			};
			// Registered with the frame before the request, as the other contents do.
			addGlobalListener(listener);

			// Set progress dialog.
			changeVisibleCount(true);

			// Send user info request.
			am.getUserInfo(imageUin, 1, getContext(), listener);
		}
	}
}
