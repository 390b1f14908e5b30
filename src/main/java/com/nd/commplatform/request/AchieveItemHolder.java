/*
 * Binds an achievement to a user-list row's icon. bindIcon shows the stock achievement drawable,
 * converted to grayscale while the achievement is still locked. loadIcon shows that placeholder
 * first, then asks AccountManager for the achievement's own icon. When a bitmap arrives, it
 * replaces the placeholder under the same grayscale rule and records the returned checksum through
 * binding.setSafeIdentity.
 */
package com.nd.commplatform.request;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.widget.NdUserListItem;

public class AchieveItemHolder extends ItemBinder<NdAppAchieveInfo> {

	public AchieveItemHolder(NdUserListItem view, ItemBinding<NdAppAchieveInfo> binding) {
		super(view, binding);
	}

	@Override
	protected void bindIcon() {
		NdAppAchieveInfo info = getInfo();
		// A null info takes the else branch, so a row with no bound achievement gets the
		// full-color drawable.
		if (info != null && !info.isUnlock()) {
			Resources res = item.getContext().getResources();
			// The resource is decoded into a Bitmap because the grayscale conversion works on a
			// bitmap, not on a resource id.
			Bitmap b = BitmapFactory.decodeResource(res, ResourceIds.DrawableIds.achievementIcon);
			item.avatarView.setImageBitmap(BitmapHelper.toGrayscale(b));
		} else {
			item.avatarView.setImageResource(ResourceIds.DrawableIds.achievementIcon);
		}
	}
	
	@Override
	protected void loadIcon(String appId, String checkSum) {
		// The placeholder goes up before any request, so a null appId or a response with no image
		// leaves the default icon showing.
		bindIcon();
		if (appId == null) {
			return;
		}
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
						binding.setSafeIdentity(data.getCheckSum());
						NdAppAchieveInfo info = getInfo();
						// Lock state is read again when the response arrives, not when the request
						// was made.
						if (info != null && !info.isUnlock()) {
							item.avatarView.setImageBitmap(BitmapHelper.toGrayscale(bitmap));
						} else {
							item.avatarView.setImageBitmap(bitmap);
						}
					}
				}
			}
		};
		accountManger.loadAchievementIcon(appId, checkSum,
				1, item.getContext(), iconCallback);
	}

	@Override
	protected void clearIconIfHidden(boolean display) {
		if (!display) {
			// Only a false display clears the row's arrow image; a true value leaves the row
			// unchanged.
			item.arrowView.setImageDrawable(null);
		}
	}
}
