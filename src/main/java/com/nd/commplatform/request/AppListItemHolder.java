/*
 * Drives one row of a friend-app list. bind fills in the app name, the rating capped at five, the
 * opinion text and an alternating row background, then requests the app icon asynchronously. reset
 * puts the row back into its placeholder state with the rating and info hidden. Both start with
 * release, which destroys the pending icon callback and clears appInfo before anything new is
 * shown.
 */
package com.nd.commplatform.request;

import android.graphics.Bitmap;
import android.view.View;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdFriendAppInfo;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.widget.NdAppListItem;

public class AppListItemHolder extends ItemHolder {
	private static final String TAG = "NdAppListItemHolder"; //$NON-NLS-1$
	private NdAppListItem itemView;
	private NdFriendAppInfo appInfo;
	private NdCallbackListener<NdIcon> iconCallback;

	public AppListItemHolder(NdAppListItem view) {
		this.itemView = view;
	}
	
	public void reset() {
		release();
		showDefaultIcon();
		refreshIcon();
		itemView.titleView.setText(ResourceIds.StringIds.appNamePlaceholder);
		itemView.ratingBar.setVisibility(View.INVISIBLE);
		itemView.infoView.setVisibility(View.INVISIBLE);
	}

	public void bind(NdFriendAppInfo info) {
		release();
		showDefaultIcon();
		refreshIcon();
		// appInfo must be set before loadIcon, because the icon callback reads it to store the
		// returned checksum.
		appInfo = info;
		itemView.titleView.setText(appInfo.getAppInfo().getAppName());
		itemView.ratingBar.setVisibility(View.VISIBLE);
		itemView.infoView.setVisibility(View.VISIBLE);
		// Only an upper cap is applied: a grade of 7 shows as 5, while 0 or a negative grade
		// passes through unchanged.
		int grade = info.getGrade();
		if (grade > 5) {
			grade = 5;
		}
		itemView.ratingBar.setRating(grade);
		String opinion = info.getOpinion();
		if (opinion == null) {
			opinion = ""; //$NON-NLS-1$
		}
		itemView.infoView.setText(opinion);
		loadIcon(appInfo.getAppInfo().getAppId(), appInfo
				.getAppInfo().getCheckSum());
	}

	private void refreshIcon() {
		// Positions 0, 2, 4 get the even-row background. Any other remainder, including -1 for a
		// negative odd position, gets the odd-row one.
		int position = getPosition();
		setRowBackground(position, itemView);
	}

	private static void setRowBackground(int position, NdAppListItem itemView) {
		if (position % 2 == 0) {
			itemView.setBackgroundResource(ResourceIds.DrawableIds.evenRowBackground);
		} else {
			itemView.setBackgroundResource(ResourceIds.DrawableIds.oddRowBackground);
		}
	}

	private void loadIcon(int appId, String checkSum) {
		if (checkSum == null) {
			checkSum = ""; //$NON-NLS-1$
		}
		AccountManager accountManger = AccountManager.getInstance();
		iconCallback = new NdCallbackListener<NdIcon>() {
			@Override
			public void callback(int code, NdIcon data) {
				if (data != null) {
					Bitmap bitmap = data.getImg();
					if (bitmap != null) {
						// appInfo is null after release, so a response arriving after reset or a
						// rebind skips the checksum update but still sets the image.
						if (appInfo != null) {
							appInfo.getAppInfo()
									.setCheckSum(data.getCheckSum());
						}
						itemView.icon.setImageBitmap(bitmap);
					}
				}
			}
		};
		// The integer app id is sent as its decimal string, for example 42 becomes "42".
		accountManger.loadAppIcon(String.valueOf(appId), checkSum,
				1, itemView.getContext(), iconCallback);
	}

	private void showDefaultIcon() {
		itemView.icon.setImageResource(ResourceIds.DrawableIds.defaultAppIcon);
	}

	private void release() {
		if (iconCallback != null) {
			iconCallback.destroy();
			iconCallback = null;
		}
		// Clearing appInfo here is what makes the null check in the icon callback take effect.
		appInfo = null;
	}
}
