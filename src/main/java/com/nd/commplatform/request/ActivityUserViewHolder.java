/*
 * Fills one user view for a single UserRef in two chained asynchronous steps. bind() shows the
 * reference's title at once, then asks AccountManager for the user's info. On success it stores
 * the info, makes the view clickable and shows nickname and emotion. Only after that does it
 * request the portrait icon, because loadIcon reads the stored info's checksum. Clicking opens the
 * contact for the reference's value.
 */
package com.nd.commplatform.request;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.uap.widget.NdActivityUserView;

public class ActivityUserViewHolder implements View.OnClickListener {
	private final static String TAG = "NdActivityUserViewHolder";

	private NdActivityUserView userView;
	private NdUserInfo userInfo;
	private UserRef addresser;

	public ActivityUserViewHolder(NdActivityUserView view, UserRef addresser) {
		this.userView = view;
		this.addresser = addresser;
	}

	/**
	 * When the reference has no title, the name view is left untouched so showDetails can fill it
	 * with the nickname later.
	 */
	private void showNickname() {
		String t = addresser.getTitle();
		if (t != null) {
			userView.nameView.setText(t);
		}
	}

	private void openProfile() {
		String uin = addresser.getValue();
		ProfileLauncher.openContact(uin);
	}

	private void loadIcon() {
		AccountManager am = AccountManager.getInstance();
		NdCallbackListener l = new NdCallbackListener<NdIcon>() {
			@Override
			public void callback(int code, NdIcon arg) {
				onIconLoaded(code, arg);
			}

			void onIconLoaded(int code, NdIcon icon) {
				if (icon != null) {
					Bitmap bmp = icon.getImg();
					if (bmp != null) {
						// The checksum is saved to both the user info and the reference's extra
						// field, and only when a bitmap actually came back.
						userInfo.setCheckSum(icon.getCheckSum());
						addresser.setExtra(icon.getCheckSum());
						userView.iconView.setImageBitmap(bmp);
					}
				}
			}
		};
		am.loadPortraitIcon(this.addresser.getValue(), this.userInfo.getCheckSum(),
				ActivityUtils.getScreenLevel(this.userView.getContext()),
				this.userView.getContext(), l);
	}

	private void showDetails() {
		if (this.addresser.getTitle() == null)
			userView.nameView.setText(this.userInfo.getNickName());
		userView.emotionView.setText(this.userInfo.getEmotion());
	}

	public void bind() {
		showNickname();

		AccountManager am = AccountManager.getInstance();
		NdCallbackListener l = new NdCallbackListener<NdUserInfo>() {
			@Override
			public void callback(int code, NdUserInfo arg) {
				onUserInfoLoaded(code, arg);
			}

			void onUserInfoLoaded(int code, NdUserInfo user) {
				// On failure the view keeps only the title and gets no click listener, so it
				// cannot open a profile.
				if (null == user || code != 0) {
					Log.d(TAG, "get user info fail.");
					return;
				}

				userInfo = user;
				userView.setOnClickListener(ActivityUserViewHolder.this);
				showDetails();
				loadIcon();
			}
		};
		am.getUserInfo(this.addresser.getValue(), 5, this.userView.getContext(), l);
	}

	@Override
	public void onClick(View v) {
		openProfile();
	}
}
