/*
 * Shows one user's profile, identified by a uin passed in a MessageBundle under id 105, with
 * actions to chat, report, delete the friend, edit a remark and open achievement and leaderboard
 * entries. On the first load, onLoad reads and removes the bundle, applies module switches and
 * loads the user's data. That data comes from the local friend list when the user is a friend,
 * otherwise from an asynchronous request whose result arrives on userInfoListener. Applying it
 * sets the signature, nickname title and checksum, then starts an avatar load keyed by uin and
 * checksum. Later loads with operator type 204 only recheck the friend's remark for the title.
 */
package com.nd.commplatform.request;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class UserInfoPage extends NdFrameInnerContent
{
	private ImageView  badgeIcon;

	private String     targetUin;
	private String     nickName;
	private String     checkSum;

	protected ImageView                    avatarView;
	protected TextView                     signatureView;
	protected View                         remarkArea;
	protected View                         addFriendArea;
	protected Button                       deleteButton;
	protected View                         reportArea;
	protected NdAchievementPropertyHolder achievementHolder;
	protected NdLeaderboardPropertyHolder  leaderboardHolder;
	protected View                         nickNameArea;
	protected View                         chatArea;
	protected Button                       sendButton;
	protected Button                       reportButton;

	private NdCallbackListener              userInfoListener;
	private NdCallbackListener              deleteListener;

	public UserInfoPage(Context context)
	{
		super(context);
	}

	/**
	 * A blank or missing emotion leaves the signature hint showing. The title is set to the
	 * nickname and pushed to the frame through notifyOuterShow, and the checksum is kept for the
	 * avatar request and the chat button.
	 */
	private void applyUserInfo(NdUserInfo userInfo)
	{
		if ((userInfo.getEmotion() != null) && !userInfo.getEmotion().trim().equals("".trim()))
			signatureView.setText(userInfo.getEmotion());

		nickName = userInfo.getNickName();

		titleText = nickName;
		notifyOuterShow();

		checkSum = userInfo.getCheckSum();

		loadAvatar(targetUin, checkSum);
	}

	/**
	 * Both launch variants store the uin for readArguments; this one shows view 202 in the current
	 * frame, while the other starts the control center from a Context.
	 */
	public static void launchUserInfo(String uin)
	{
		MessageBundle pb = new MessageBundle(105);
		pb.put("uin", uin);

		ControlCenterManager.showView(202, pb);
	}

	public static void launchUserInfo(String uin, Context context)
	{
		MessageBundle pb = new MessageBundle(105);
		pb.put("uin", uin);

		ControlCenterManager.launchControlCenter(context, 1, 202, pb);
	}

	private void loadModuleSwitches()
	{
		// Both entries start active and stay so if no switch list arrives; in the list, module id
		// 1 governs the leaderboard and id 2 the achievements, and other ids are ignored.
		achievementHolder.setTitle(targetUin);
		achievementHolder.setActive(true);

		leaderboardHolder.setTitle(targetUin);
		leaderboardHolder.setActive(true);

		UserManager.getInstance().getModuleSwitches(getContext(), new NdCallbackListener() {
			public void onModuleSwitches(int retCode, List<NdModuleSwitchInfo> switchInfos)
			{
				if (switchInfos != null)
					for (NdModuleSwitchInfo info : switchInfos)
						switch (info.getMoudleId()) {
							case 1:
								leaderboardHolder.setActive(info.isEnable());
								break;
							case 2:
								achievementHolder.setActive(info.isEnable());
								break;
						}
			}

			@Override
			public void callback(int retCode, Object result)
			{
				onModuleSwitches(retCode, (List<NdModuleSwitchInfo>) result);
			}
		});
	}

	private void refreshNickName()
	{
		// Only friends have a remark. The title changes only when the remark is non-null and
		// differs from it, and an empty remark falls back to the nickname, e.g. a remark cleared
		// to an empty string restores the nickname title.
		ContactInfo contact = AccountManager.getInstance().getFriendInfo(targetUin);
		if (contact != null) {
			String oldName = contact.getRemark();

			if ((oldName != null) && !oldName.equals(titleText)) {
				if ((oldName == null) || oldName.equals(""))
					titleText = nickName;
				else
					titleText = oldName;

				notifyOuterShow();
			}
		}
	}

	private void requestUserInfoIfUin()
	{
		if (targetUin != null)
			loadUserInfo();
	}

	private void initListeners()
	{
		deleteListener = new NdCallbackListener() {
			public void callback(int retCode, Object contractExten)
			{
				// The toast call runs on every result, including success; leaving the view happens
				// only on code 0.
				if (retCode == 0)
					ControlCenterManager.refreshView(null);
				ToastHelper.showErrorToast(this, getContext(), retCode);
			}
		};
		addGlobalListener(deleteListener);

		// Hides the busy indicator raised in loadUserInfo before checking the result; an error
		// shows a toast and leaves the page as it is.
		userInfoListener = new NdCallbackListener() {
			public void onUserInfoResult(int retCode, NdUserInfo userInfo)
			{
				changeVisibleCount(false);

				if (retCode != 0) {
					ToastHelper.showErrorToast(this, getContext(), retCode);
					return;
				}

				if (userInfo != null)
					applyUserInfo(userInfo);
			}

			@Override
			public void callback(int retCode, Object result)
			{
				onUserInfoResult(retCode, (NdUserInfo) result);
			}
		};
		addGlobalListener(userInfoListener);
	}

	/**
	 * A friend is shown from local data at once, with the ContactInfo applied as user info, and a
	 * non-blank remark replaces the nickname title. Anyone else triggers a request whose result
	 * reaches userInfoListener, so initListeners must have run first, which onViewCreated takes
	 * care of.
	 */
	private void loadUserInfo()
	{
		ContactInfo contact = AccountManager.getInstance().getFriendInfo(targetUin);
		if (contact != null) {
			applyUserInfo(contact);

			if ((contact.getRemark() != null) && !contact.getRemark().trim().equals("".trim())) {
				titleText = contact.getRemark();
				notifyOuterShow();
			}
		}
		else {
			changeVisibleCount(true);
			AccountManager.getInstance().getUserInfo(targetUin, 5, getContext(), userInfoListener);
		}
	}

	private void readArguments()
	{
		// Removing the bundle after reading makes the uin a one-shot argument; without a bundle
		// targetUin stays null and no user data is requested.
		MessageBundle pb = ControlCenterManager.getCallback(105);
		if (pb != null) {
			targetUin = (String) pb.get("uin");
			ControlCenterManager.removeCallback(105);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater)
	{

		View contentView = inflater.inflate(ResourceIds.LayoutIds.user_info_page, null);

		return contentView;
	}

	@Override
	protected void onPrepare()
	{
		needsRefresh = true;
		needsReload = true;

		hasPanel = true;
		text = getContext().getString(ResourceIds.StringIds.user_info_panel_button);
		// The panel button passes the shown uin to AvatarPage.
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				AvatarPage.sendUinRequest(targetUin);
			}
		};
	}

	@Override
	protected void onViewCreated(View contentView)
	{
		// Listeners must exist before any load, since loadUserInfo and the delete button use them.
		initListeners();

		avatarView = (ImageView) findViewById(ResourceIds.ViewIds.avatar);

		badgeIcon = (ImageView) findViewById(ResourceIds.ViewIds.badge_icon);
		badgeIcon.setVisibility(View.GONE);

		signatureView = (TextView) findViewById(ResourceIds.ViewIds.signature);

		signatureView.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		signatureView.setHint(ResourceIds.StringIds.signature_hint);

		remarkArea = findViewById(ResourceIds.ViewIds.remark_area);

		addFriendArea = findViewById(ResourceIds.ViewIds.add_friend_area);
		addFriendArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if (targetUin != null)
					ProfileDetailPage.requestRemarkUpdate(targetUin);
			}
		});

		deleteButton = (Button) findViewById(ResourceIds.ViewIds.delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(ResourceIds.StringIds.delete_friend_title);
				builder.setMessage(ResourceIds.StringIds.delete_friend_message);

				// Deletion starts only after confirmation, and its result goes to deleteListener;
				// cancel just closes the dialog.
				builder.setPositiveButton(getContext().getText(ResourceIds.StringIds.delete_friend_confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						AccountManager.getInstance().deleteFriend(targetUin, UserInfoPage.this.getContext(), deleteListener);
					}
				});
				builder.setNegativeButton(getContext().getText(ResourceIds.StringIds.delete_friend_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				});
				builder.show();
			}
		});

		reportArea = findViewById(ResourceIds.ViewIds.report_area);

		remarkArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				RemarkPage.requestUserInfo(targetUin);
			}
		});

		achievementHolder = new NdAchievementPropertyHolder();
		achievementHolder.setItem((NdAppPropertyItem) findViewById(ResourceIds.ViewIds.achievement_item));

		leaderboardHolder = new NdLeaderboardPropertyHolder();
		leaderboardHolder.setItem((NdAppPropertyItem) findViewById(ResourceIds.ViewIds.leaderboard_item));

		nickNameArea = findViewById(ResourceIds.ViewIds.nick_name_area);
		nickNameArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				if (nickName != null)
					AccountNavigator.launch(targetUin, nickName);
			}
		});

		// chatArea and sendButton are the same view, found by the same id.
		chatArea = findViewById(ResourceIds.ViewIds.send_button);

		sendButton = (Button) findViewById(ResourceIds.ViewIds.send_button);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// titleText may hold the remark rather than the nickname at this point.
				DynamicSearchContent.startDynamicSearch(targetUin, titleText, checkSum);
			}
		});

		reportButton = (Button) findViewById(ResourceIds.ViewIds.report_button);
		reportButton.setText(ResourceIds.StringIds.report_button_text);
		reportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				ReportPage.launch(targetUin, titleText);
			}
		});
	}

	protected void loadAvatar(String uin, String checkSum)
	{
		// Nothing loads without a uin, and a null checksum is sent as empty. The result code is
		// not checked: the avatar changes only when an icon with a bitmap arrives.
		if (uin != null) {
			if (checkSum == null)
				checkSum = "";

			AccountManager am = AccountManager.getInstance();
			NdCallbackListener iconListener = new NdCallbackListener() {
				public void onIconLoaded(int retCode, NdIcon iconInfo)
				{
					if (iconInfo == null)
						return;

					Bitmap icon = iconInfo.getImg();
					if (icon != null)
						avatarView.setImageBitmap(icon);
				}

				@Override
				public void callback(int retCode, Object result)
				{
					onIconLoaded(retCode, (NdIcon) result);
				}
			};
			addGlobalListener(iconListener);
			am.loadPortraitIcon(uin, checkSum, ActivityUtils.getScreenLevel(getContext()), super.getContext(), iconListener);
		}
	}

	@Override
	protected void onLoad(boolean firstInit, int operator_type)
	{
		// On later loads only operator type 204 triggers a remark check. On the first load the uin
		// must be read before the switch holders are titled and before user data is requested.
		if (!firstInit == true) {
			if (204 == operator_type) {
				refreshNickName();
			}
		}
		else {
			readArguments();

			loadModuleSwitches();

			requestUserInfoIfUin();
		}
	}
}
