/*
 * Shows one achievement's name, description, display text and icon, with a share button. A caller
 * uses showAchievement to put the achievement and a uin into the 3003 bundle and open view 107.
 * onLoad with needPrepare then reads that bundle, sets the title, chooses the button's visibility
 * and binds the fields. The icon first shows the default drawable and is replaced when
 * AccountManager.loadAchievementIcon answers. The achievementInfo field is shared by the bind
 * code, the icon callback and the share click.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class AchievementDetailContent extends NdFrameInnerContent {
	public static final String ACHIEVEMENT_INFO_KEY = "NdAppAchieveInfo";
	private TextView nameView;
	private TextView descriptionView;
	private TextView displayTextView;
	private ImageView iconView;
	private Button actionButton;

	private NdAppAchieveInfo achievementInfo;

	private String currentUin;

	public AchievementDetailContent(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.achievement_detail, null);
	}

	@Override
	protected void onPrepare() {
		needsRefresh = true;
		needsReload = true;

		titleText = "";
		hasPanel = false;
		text = null;
		clickListener = null;

		showTitle = true;
		useScrollView = true;
	}

	@Override
	protected void onViewCreated(View view) {
		iconView = (ImageView) findViewById(ResourceIds.ViewIds.achievement_icon);
		nameView = (TextView) findViewById(ResourceIds.ViewIds.achievement_name);
		descriptionView = (TextView) findViewById(ResourceIds.ViewIds.achievement_description);
		displayTextView = (TextView) findViewById(ResourceIds.ViewIds.achievement_display_text);
		actionButton = (Button) findViewById(ResourceIds.ViewIds.achievement_action);
		// The click uses whatever achievementInfo readArguments last stored, and it sends the
		// achievement id with the share string and the value 2.
		actionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ThirdAccountShareContent.sendInfoNotice(getContext().getString(
						ResourceIds.StringIds.achievement_share), 2, achievementInfo.getAchievementId());
			}
		});
	}

	private void bindData() {
		if (achievementInfo != null) {
			nameView.setText(achievementInfo.getAchievementName());
			descriptionView.setText(achievementInfo.getDescription());
			displayTextView.setText(achievementInfo.getDisplayText());
			loadIcon();
		}
	}

	private void loadIcon() {
		// Locked achievements get the default icon passed through toRoundedBitmap and unlocked
		// ones get the plain drawable; the same split is applied again to the downloaded image.
		if (achievementInfo.isUnlock() == false) {
			Bitmap bitmap = BitmapFactory.decodeResource(getContext()
					.getResources(), ResourceIds.DrawableIds.achievement_default_icon);
			iconView.setImageBitmap(ActivityUtils.toRoundedBitmap(bitmap));
		} else {
			iconView.setImageResource(ResourceIds.DrawableIds.achievement_default_icon);
		}
		AccountManager manager = AccountManager.getInstance();
		NdCallbackListener<NdIcon> listener = new NdCallbackListener<NdIcon>() {

			public void onIconLoaded(int code, NdIcon icon) {
				if (icon != null && code == 0) {
					Bitmap image = icon.getImg();
					if (image != null) {
						// Storing the returned checksum on achievementInfo means the next
						// loadAchievementIcon call sends it as its checksum argument.
						achievementInfo.setCheckSum(icon.getCheckSum());
						if (achievementInfo.isUnlock() == false) {
							iconView.setImageBitmap(ActivityUtils
									.toRoundedBitmap(image));
						} else {
							iconView.setImageBitmap(image);
						}
					}
				}
			}

			@Override
			public void callback(int code, NdIcon ret) {
				onIconLoaded(code, ret);
			}

		};
		addGlobalListener(listener);
		manager.loadAchievementIcon(achievementInfo.getAchievementId(),
				achievementInfo.getCheckSum(), 1, super.getContext(), listener);
	}

	@Override
	protected void onLoad(boolean needPrepare, int pageIndex) {
		// Only a prepare pass reads arguments and binds; other loads leave the page as it is.
		if (needPrepare == true) {
			readArguments();
			if (achievementInfo != null) {
				// Another user's achievement cannot be shared from here
				if (currentUin != null
						&& currentUin.equals(AccountManager.getInstance()
								.getLoginUin()) == false) {
					actionButton.setVisibility(View.GONE);
				} else if (achievementInfo.isUnlock() == true) {
					// When currentUin is null or equals the login uin, an unlocked achievement
					// shows the share button and a locked one hides it.
					actionButton.setVisibility(View.VISIBLE);
				} else {
					actionButton.setVisibility(View.GONE);
				}
				bindData();
			}
		}
	}

	public static void showAchievement(NdAppAchieveInfo achievementInfo,
			String uin) {
		// The bundle travels under 3003, the key readArguments looks up, and view 107 is shown
		// with it.
		MessageBundle extras = new MessageBundle(3003);
		extras.setAttr(ACHIEVEMENT_INFO_KEY, achievementInfo);
		extras.setAttr("uin", uin);
		ControlCenterManager.showView(107, extras);
	}

	private void readArguments() {
		MessageBundle extras = ControlCenterManager.getCallback(3003);
		if (extras != null) {
			achievementInfo = (NdAppAchieveInfo) extras
					.getAttr(ACHIEVEMENT_INFO_KEY);
			currentUin = (String) extras.getAttr("uin");
		}
		// removeCallback runs whether or not a bundle was found, and achievementInfo keeps its
		// previous value when none was.
		ControlCenterManager.removeCallback(3003);
		if (achievementInfo != null) {
			titleText = achievementInfo.getAchievementName();
		} else {
			titleText = "";
		}
		notifyOuterShow();
	}
}
