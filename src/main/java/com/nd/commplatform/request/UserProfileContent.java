/*
 * Shows the logged-in user's own profile: avatar, emotion, a nickname title, achievement and
 * leaderboard entries, and buttons for settings, account, logout and exit. The login uin and
 * checksum are captured when the object is constructed. On the first load refreshModuleSwitches
 * marks both entries active, and the server's switch list then sets each one on or off. Every load
 * re-reads the cached user info to update emotion, title and avatar, and refreshes the exit button
 * text with the friend count.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdModuleSwitchInfo;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.widget.NdAchievementPropertyHolder;
import com.nd.commplatform.widget.NdAppPropertyItem;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdLeaderboardPropertyHolder;

import java.util.List;

public class UserProfileContent extends NdFrameInnerContent {

	public static void openSettings() {
		ControlCenterManager.showView(101, null);
	}

	public UserProfileContent(Context context) {
		super(context);
	}
	
	/**
	 * Captured once at construction; when it is null, the account and exit clicks do nothing.
	 */
	private String uin = AccountManager.getInstance().getLoginUin();
	private String checkSum = AccountManager.getInstance().getCheckSum();

	protected ImageView avatarView;
	protected TextView emotionView;
	protected ImageView badgeView;
	protected Button actionButton;
	protected View moreView;
	protected View settingsView;
	protected TextView levelView;
	protected NdAchievementPropertyHolder achievementHolder;
	protected NdLeaderboardPropertyHolder leaderboardHolder;
	protected View accountView;
	protected View logoutView;
	protected Button logoutButton;
	protected Button exitButton;
	
	/**
	 * Both holders start active with the login uin as title. The asynchronous reply then sets the
	 * leaderboard from module id 1 and achievements from id 2 and ignores other ids. A null reply
	 * leaves both active.
	 */
	private void refreshModuleSwitches() {
		
		achievementHolder.setTitle(AccountManager.getInstance().getLoginUin());
		achievementHolder.setActive(true);
		leaderboardHolder.setTitle(AccountManager.getInstance().getLoginUin());
		leaderboardHolder.setActive(true);
		UserManager.getInstance().getModuleSwitches(getContext(), new NdCallbackListener() {
			
			@Override
			public void callback(int arg0, Object arg1) {
				onSwitches(arg0, (List<NdModuleSwitchInfo>)arg1);
			}


			public void onSwitches(int responseCode, List<NdModuleSwitchInfo> result) {
				if (result == null) {
					return;
				}
				for (NdModuleSwitchInfo info : result) {
					switch(info.getMoudleId()) {
					case 1:
						leaderboardHolder.setActive(info.isEnable());
						break;
					case 2:
						achievementHolder.setActive(info.isEnable());
						break;
					}
				}
			}
		});
		
	}
	
	private void refreshUserInfo() {
		NdUserInfo userInfo = UserManager.getInstance().getUserInfo();
		if(userInfo != null) {
			// Blank or whitespace-only emotion is cleared to "" so that the hint set in
			// onViewCreated shows instead.
			if(userInfo.getEmotion() == null || userInfo.getEmotion().trim().equals("".trim())) {
				emotionView.setText("");
			} else {
				emotionView.setText(userInfo.getEmotion());
			}
			// A blank nickname keeps the title taken from getLoginNickName in onPrepare.
			if(userInfo.getNickName() != null && !userInfo.getNickName().trim().equals("".trim())) {
				titleText = userInfo.getNickName();
				notifyOuterShow();
			}
			// Uses the uin and checksum from the cached user info, not the values captured at
			// construction.
			loadAvatar(userInfo.getUin(), userInfo.getCheckSum());
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.layout.user_profile, null);
	}
	
	@Override
	protected void onPrepare() {
		this.needsRefresh = true;
		this.needsReload = true;

		titleText = AccountManager.getInstance().getLoginNickName();

		hasPanel = false;

		showTitle = true;
		useScrollView = true;
	}

	@Override
	protected void onViewCreated(View rootView) {
		avatarView = (ImageView) findViewById(ResourceIds.id.profile_avatar);
		emotionView = (TextView) findViewById(ResourceIds.id.profile_emotion);
		emotionView.setHint(ResourceIds.string.emotion_hint);
		emotionView.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		badgeView = (ImageView) findViewById(ResourceIds.id.profile_badge);
		
		moreView = findViewById(ResourceIds.id.profile_more);
		// The more view and the action button are hidden on one's own profile.
		moreView.setVisibility(View.GONE);

		actionButton = (Button) findViewById(ResourceIds.id.profile_action);
		actionButton.setVisibility(View.GONE);

		settingsView = findViewById(ResourceIds.id.profile_settings);
		settingsView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ControlCenterManager.showView(102, null);
			}
		});

		levelView = (TextView) findViewById(ResourceIds.id.profile_level);

		achievementHolder = new NdAchievementPropertyHolder();
		achievementHolder.setItem((NdAppPropertyItem) findViewById(ResourceIds.id.profile_achievement));

		leaderboardHolder = new NdLeaderboardPropertyHolder();
		leaderboardHolder.setItem((NdAppPropertyItem) findViewById(ResourceIds.id.profile_leaderboard));

		accountView = findViewById(ResourceIds.id.profile_account);
		accountView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (uin != null) {
					AccountNavigator.launch(uin, AccountManager.getInstance().getLoginNickName());
				}
			}
		});

		logoutView = findViewById(ResourceIds.id.profile_logout);
		logoutButton = (Button) findViewById(ResourceIds.id.profile_logout);
		logoutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogoutDialog.show();
			}
		});

		exitButton = (Button) findViewById(ResourceIds.id.profile_exit);
		exitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (uin != null) {
					FriendSearchPage.saveSearchFlags(true, false);
				}
			}
		});
	}

	private NdCallbackListener iconListener;
	
	protected void loadAvatar(String uin, String checkSum) {
		if (uin != null) {
			// A null checksum is sent as an empty string; a null uin skips the load entirely.
			checkSum = (checkSum == null ? "" : checkSum);
			AccountManager am = AccountManager.getInstance();

			// Set up icon listener.
			NdCallbackListener listener = new NdCallbackListener() {
				public void onIcon(int responseCode, NdIcon icon) {
					if (icon != null) {
						Bitmap bmp = icon.getImg();
						// With no image returned, the avatar keeps whatever it showed before.
						if (bmp != null) {
							avatarView.setImageBitmap(bmp);
						}
					}
				}

				@Override
				public void callback(int responseCode, Object result) {
					onIcon(responseCode, (NdIcon) result);
				}
			};

			// Register the listener with this content.
			addGlobalListener(listener);

			// Initiate load on a icon.
			am.loadPortraitIcon(uin, checkSum, ActivityUtils.getScreenLevel(getContext()), super.getContext(), listener);
		}
	}

	@Override
	protected void onLoad(boolean first, int pageIndex) {
		if (first) {
			// Module switches are fetched only once, while user info and the friend count refresh
			// on every load.
			refreshModuleSwitches();
		}

		refreshUserInfo();

		// The friend count is converted to a string before it is put into friend_count_format.
		exitButton.setText(getContext().getString(ResourceIds.string.friend_count_format,
				String.valueOf(AccountManager.getInstance().getFriendCount())));
	}

}
