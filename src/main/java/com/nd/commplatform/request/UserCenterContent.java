/*
 * Builds the user center page. It shows the user's name, mood text and avatar, the app's small
 * icon, and leaderboard and achievement entries, plus buttons that open rankings, achievements,
 * the app center, friends, invitations and dynamics. Each load resets the two property holders'
 * titles to the login uin and refreshes user info, from the cache when present and by fetching
 * otherwise. The portrait then loads into both avatar views. The first load also fetches the small
 * app icon and the module switches that can disable the ranking and achievement entries. Switching
 * account either restarts the app or logs out and calls refreshLogin, after a confirmation dialog
 * in both cases.
 */
package com.nd.commplatform.request;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdModuleSwitchInfo;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.request.ResourceIds.DrawableIds;
import com.nd.commplatform.request.ResourceIds.LayoutIds;
import com.nd.commplatform.request.ResourceIds.StringIds;
import com.nd.commplatform.request.ResourceIds.ViewIds;
import com.nd.commplatform.widget.NdAchievementPropertyHolder;
import com.nd.commplatform.widget.NdAppPropertyItem;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdLeaderboardPropertyHolder;

import java.util.List;

public class UserCenterContent extends NdFrameInnerContent {

    private NdUserInfo userInfo;
    private Button switchAccountButton;
    private TextView nickText;
    private Button hiddenButton;
    private ImageView headImage;
    private TextView emotionText;
    private ImageView smallIconImage;
    private NdAchievementPropertyHolder achievementHolder;
    private NdLeaderboardPropertyHolder leaderboardHolder;

    private View secondAppCenterView;
    private View secondFriendsView;
    private View achievementButtonView;
    private View rankButtonView;
    private View loggedInLayout;
    private View loggedOutLayout;
    private ImageView avatarImage;
    private TextView emotionEdit;
    private View emotionEditView;
    private View secondButton;
    private View firstButton;
    private View appCenterButton;
    private View friendsButton;
    private View inviteFriendsButton;
    private View dynamicButton;
    private View inviteView;
    private View friendsView;

    /**
     * Created once in initCallbacks and reused for every request, so each load's replies reach the
     * same handlers.
     */
    private NdCallbackListener<NdIcon> iconCallback;
    private NdCallbackListener<NdUserInfo> userInfoCallback;
    private NdCallbackListener<NdIcon> smallIconCallback;

    public UserCenterContent(Context context) {
        super(context);
    }

    /**
     * Ends the session in three steps: a facade logout with type 1, then the login state cleared
     * in ControlCenterManager, then status -4 sent to the misc listeners.
     */
    private void logout() {
        PlatformFacade.getInstance().logout(1, getContext());
        ControlCenterManager.setLoginState(false);
        NdMiscCallbackListener.notifyStatus(-4);
    }

    /**
     * When the platform is set to restart on account switch, the restart dialog is shown instead.
     * Otherwise confirming sends status -50, clears the session, logs the account out and calls
     * refreshLogin for this content; cancelling only closes the dialog.
     */
    private void confirmSwitchAccount() {
        if (NdCommplatform.getInstance().isRestartWhenSwitchAccount()) {
            restartApp();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getContext().getResources().getString(StringIds.dialogTitle));
            builder.setMessage(getContext().getResources().getString(StringIds.switchAccountMessage));

            builder.setPositiveButton(getContext().getResources().getString(StringIds.switchAccountConfirm),
                    new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NdMiscCallbackListener.notifyStatus(-50);
                    PlatformFacade.getInstance().clearSession();
                    AccountManager.getInstance().logoutAccount(getContext(), false);

                    ControlCenterManager.refreshLogin(UserCenterContent.this);
                }

            });

            builder.setNegativeButton(getContext().getResources().getString(StringIds.cancel),
                    new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }

            });
            builder.show();
        }
    }

    /**
     * Only on the first reload, requests the current app's icon by app id, with no checksum and
     * argument 1; smallIconCallback shows it in smallIconImage. Later reloads keep whatever image
     * is already shown.
     */
    private void notifyOuterFrame(boolean firstTime) {
        if (firstTime) {
            AccountManager.getInstance().loadAppIcon(
                    String.valueOf(AccountManager.getInstance().getAppId()), null,
                    1, getContext(), smallIconCallback);
        }
    }

    /**
     * Disabling grays the rank icon on firstButton and turns clicks off; enabling restores the
     * colour icon and turns them on. The drawable is reloaded from resources on both paths, so
     * enabling after disabling brings the colour version back. A null button is skipped.
     */
    private void setFirstButtonEnabled(boolean enabled) {
        Button view = (Button) firstButton;
        if (view != null) {
            if (!enabled) {
                Drawable d = view.getResources().getDrawable(DrawableIds.rankIcon);
                d = BitmapHelper.toGrayscale(d);
                view.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                view.setEnabled(false);
            } else {
                Drawable d = view.getResources().getDrawable(DrawableIds.rankIcon);
                view.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                view.setEnabled(true);
            }
        }
    }

    /**
     * Same treatment for secondButton, the achievement button, using the achievement icon.
     */
    private void setSecondButtonEnabled(boolean enabled) {
        Button view = (Button) secondButton;
        if (view != null) {
            if (!enabled) {
                Drawable d = view.getResources().getDrawable(DrawableIds.achievementIcon);
                d = BitmapHelper.toGrayscale(d);
                view.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                view.setEnabled(false);
            } else {
                Drawable d = view.getResources().getDrawable(DrawableIds.achievementIcon);
                view.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                view.setEnabled(true);
            }
        }
    }

    /**
     * Asks before restarting. Confirming sends status -51 and logs the account out. It then starts
     * the package's launch activity through the control center's activity and kills this process,
     * so nothing of the old session stays in memory.
     */
    private void restartApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getResources().getString(StringIds.dialogTitle));
        builder.setMessage(getContext().getResources().getString(StringIds.restartMessage));
        builder.setPositiveButton(getContext().getResources().getString(StringIds.restartConfirm),
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                NdMiscCallbackListener.notifyStatus(-51);

                AccountManager.getInstance().logoutAccount(getContext(), false);

                // Relaunch the app's entry activity, then end this process
                Intent intent = new Intent();
                intent = getContext().getPackageManager()
                        .getLaunchIntentForPackage(getContext().getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ControlCenterManager.getActivity().startActivity(intent);

                Process.killProcess(Process.myPid());
            }

        });

        builder.setNegativeButton(getContext().getResources().getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        builder.show();
    }

    /**
     * Module id 1 drives the leaderboard holder and the rank button, and id 2 the achievement
     * holder and the achievement button; other ids are ignored. The response code is not checked,
     * so any non-null list is applied. This listener neither goes through addGlobalListener nor
     * touches the visible count.
     */
    private void loadModuleSwitches() {
        UserManager.getInstance().getModuleSwitches(getContext(),
                new NdCallbackListener<List<NdModuleSwitchInfo>>() {

            public void onResult(int responseCode, List<NdModuleSwitchInfo> list) {
                if (list != null) {
                    for (NdModuleSwitchInfo info : list) {
                        switch (info.getMoudleId()) {
                            case 0x01:
                                leaderboardHolder.setActive(info.isEnable());
                                setFirstButtonEnabled(info.isEnable());
                                break;

                            case 0x02:
                                achievementHolder.setActive(info.isEnable());
                                setSecondButtonEnabled(info.isEnable());
                                break;

                            default:
                                break;
                        }
                    }
                }
            }

            @Override
            public void callback(int responseCode, List<NdModuleSwitchInfo> obj) {
                onResult(responseCode, obj);
            }

        }
                );
    }

    /**
     * Each path raises the visible count once, and one reply lowers it. Example with no cache: the
     * fetch succeeds, the portrait load fails, so the count goes +1 and then −1 in iconCallback,
     * which also shows the default avatar. With cached info, iconCallback lowers it when the
     * portrait reply arrives.
     */
    private void refreshUserInfo() {
        userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            changeVisibleCount(true);
            UserManager.getInstance().fetchUserInfo(userInfoCallback, getContext());
        } else {
            nickText.setText(AccountManager.getInstance().getUserName());
            // A null or whitespace-only mood clears both text views, so their hint shows.
            if (userInfo.getEmotion() != null
                    && !userInfo.getEmotion().trim().equals("".trim())) {
                emotionText.setText(userInfo.getEmotion());
                emotionEdit.setText(userInfo.getEmotion());
            } else {
                emotionText.setText("");
                emotionEdit.setText("");
            }
            changeVisibleCount(true);
            // Uses the cached info's uin, whereas userInfoCallback uses the login uin.
            AccountManager.getInstance().loadPortraitIcon(
                    userInfo.getUin(), userInfo.getCheckSum(),
                    ActivityUtils.getScreenLevel(getContext()),
                    getContext(), iconCallback);
        }
    }

    /**
     * Creates the three reusable listeners and registers each with addGlobalListener.
     * refreshUserInfo and notifyOuterFrame pass these fields to the loaders, so this has to have
     * run first.
     */
    private void initCallbacks() {
        iconCallback = new NdCallbackListener<NdIcon>() {

            // Always lowers the visible count. On failure both avatar views switch to the default
            // avatar, so neither keeps an earlier image.
            public void onResult(int responseCode, NdIcon value) {
                changeVisibleCount(false);
                if (responseCode == 0 && value != null && value.getImg() != null) {

                    headImage.setImageBitmap(value.getImg());
                    avatarImage.setImageBitmap(value.getImg());
                } else {
                    headImage.setImageResource(DrawableIds.defaultAvatar);
                    avatarImage.setImageResource(DrawableIds.defaultAvatar);
                }
            }

            @Override
            public void callback(int responseCode, NdIcon obj) {
                onResult(responseCode, obj);
            }

        };

        addGlobalListener(iconCallback);
        userInfoCallback = new NdCallbackListener<NdUserInfo>() {

            public void onResult(int responseCode, NdUserInfo info) {
                // On success the info is kept here and handed to UserManager's cache, which
                // refreshUserInfo reads before deciding to fetch.
                if (responseCode == 0 && info != null) {
                    userInfo = info;
                    nickText.setText(AccountManager.getInstance().getUserName());
                    UserManager.getInstance().cacheUserInfo(info);
                    if (info.getEmotion() != null
                            && !info.getEmotion().trim().equals("".trim())) {
                        emotionText.setText(info.getEmotion());
                        emotionEdit.setText(info.getEmotion());
                    } else {
                        emotionText.setText("");
                        emotionEdit.setText("");
                    }
                    AccountManager.getInstance().loadPortraitIcon(
                            AccountManager.getInstance().getLoginUin(),
                            info.getCheckSum(),
                            ActivityUtils.getScreenLevel(getContext()),
                            getContext(), iconCallback);
                } else {
                    // Only the failure path lowers the count here; on success the portrait load's
                    // iconCallback does it.
                    changeVisibleCount(false);
                }
            }

            @Override
            public void callback(int responseCode, NdUserInfo obj) {
                onResult(responseCode, obj);
            }

        };
        addGlobalListener(userInfoCallback);

        smallIconCallback = new NdCallbackListener<NdIcon>() {

            // Failures are ignored and the count is not touched, since notifyOuterFrame never
            // raised it.
            public void onResult(int responseCode, NdIcon t) {
                if (responseCode == 0 && t != null && t.getImg() != null) {
                    smallIconImage.setImageBitmap(t.getImg());
                }
            }

            @Override
            public void callback(int responseCode, NdIcon obj) {
                onResult(responseCode, obj);
            }

        };
        addGlobalListener(smallIconCallback);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(LayoutIds.userCenter, null);
        return view;
    }

    /**
     * Re-applies the orientation choice each time the tab is selected, so a rotation since
     * onViewCreated is reflected: landscape shows loggedInLayout, otherwise loggedOutLayout.
     */
    @Override
    public NdFrameInnerContent selectTab(int keyCode) {
        if (ControlCenterManager.isLandscape()) {
            loggedInLayout.setVisibility(View.VISIBLE);
            loggedOutLayout.setVisibility(View.GONE);
        } else {
            loggedInLayout.setVisibility(View.GONE);
            loggedOutLayout.setVisibility(View.VISIBLE);
        }
        return super.selectTab(keyCode);
    }

    /**
     * Both needsRefresh and needsReload are off, with a title, a scroll view and no panel.
     */
    @Override
    protected void onPrepare() {
        needsRefresh = false;
        needsReload = false;
        titleText = getContext().getString(StringIds.userCenterTitle);
        hasPanel = false;
        showTitle = true;
        useScrollView = true;
    }

    @Override
    protected void onViewCreated(View contentView) {
        switchAccountButton = (Button) findViewById(ViewIds.switchAccountButton);
        switchAccountButton.setText(StringIds.switchAccount);
        switchAccountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmSwitchAccount();
            }

        });
        nickText = (TextView) findViewById(ViewIds.nickText);
        nickText.setText(AccountManager.getInstance().getUserName());
        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        hiddenButton = (Button) findViewById(ViewIds.hiddenButton);
        hiddenButton.setVisibility(View.INVISIBLE);
        // A ViewStub can be inflated only once, because it removes itself from its parent. Both
        // stubs are inflated here and both layouts are kept, with visibility choosing between
        // them.
        loggedInLayout = ((ViewStub) findViewById(ViewIds.loggedInStub)).inflate();
        loggedOutLayout = ((ViewStub) findViewById(ViewIds.loggedOutStub)).inflate();
        if (ControlCenterManager.isLandscape()) {
            loggedInLayout.setVisibility(View.VISIBLE);
            loggedOutLayout.setVisibility(View.GONE);
        } else {
            loggedInLayout.setVisibility(View.GONE);
            loggedOutLayout.setVisibility(View.VISIBLE);
        }

        avatarImage = (ImageView) findViewById(ViewIds.avatarImage);
        emotionEdit = (TextView) findViewById(ViewIds.emotionEdit);
        emotionEdit.setHint(StringIds.emotionHint);
        // The single-line transformation shows line breaks in the mood as spaces.
        emotionEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());

        emotionEditView = findViewById(ViewIds.emotionEditView);
        emotionEditView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EmotionEditContent.openEditor();
            }

        });
        secondButton = findViewById(ViewIds.achievementButton);
        secondButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rank, achievement, app center and small-icon clicks do nothing until user info
                // is known; the friends, invite and dynamic buttons do not wait.
                if (userInfo != null) {
                    AchievementListContent.openAchievementList(userInfo.getUin(),
                            AccountManager.getInstance().getAppId());
                }
            }

        });
        firstButton = findViewById(ViewIds.rankButton);
        firstButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userInfo != null) {
                    RankListContent.startRankPage(userInfo.getUin(),
                            AccountManager.getInstance().getAppId());
                }
            }

        });
        appCenterButton = findViewById(ViewIds.appCenterButton);
        appCenterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userInfo != null) {
                    LoginPage.showAppCenter(String.valueOf(AccountManager.getInstance().getAppId()));
                }
            }

        });
        friendsButton = findViewById(ViewIds.friendsButton);
        friendsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppStrangerListContent.launchForApp(AccountManager.getInstance().getAppId());
            }

        });
        inviteFriendsButton = findViewById(ViewIds.inviteFriendsButton);
        inviteFriendsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InviteFriendListContent.openInviteFriends(
                        (String) null, AccountManager.getInstance().getAppId());
            }

        });
        dynamicButton = findViewById(ViewIds.dynamicButton);
        dynamicButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DynamicListContent.requestDynamicList();
            }

        });

        headImage = (ImageView) findViewById(ViewIds.headImage);
        emotionText = (TextView) findViewById(ViewIds.emotionText);
        emotionText.setHint(StringIds.emotionHint);
        emotionText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        smallIconImage = (ImageView) findViewById(ViewIds.smallIconImage);
        smallIconImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != userInfo) {
                    AppKeyNotifier.notifyAppKey(AccountManager.getInstance()
                            .getAppId());
                }
            }

        });
        // The second emotion-edit entry opens the same editor as emotionEditView.
        inviteView = findViewById(ViewIds.emotionEditSecond);
        inviteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EmotionEditContent.openEditor();
            }

        });
        // Both holders start active; the first reload's module switches may deactivate either one.
        achievementHolder = new NdAchievementPropertyHolder();
        achievementHolder
                .setItem((NdAppPropertyItem) findViewById(ViewIds.achievementItem));
        achievementHolder.setTitle(AccountManager.getInstance().getLoginUin());
        achievementHolder.setActive(true);
        leaderboardHolder = new NdLeaderboardPropertyHolder();
        leaderboardHolder.setItem((NdAppPropertyItem) findViewById(ViewIds.leaderboardItem));
        leaderboardHolder.setTitle(AccountManager.getInstance().getLoginUin());
        leaderboardHolder.setActive(true);

        secondAppCenterView = findViewById(ViewIds.appCenterSecond);
        secondAppCenterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != userInfo) {
                    LoginPage.showAppCenter(String.valueOf(AccountManager.getInstance()
                            .getAppId()));
                }
            }

        });
        secondFriendsView = findViewById(ViewIds.friendsSecond);
        secondFriendsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppStrangerListContent.launchForApp(AccountManager.getInstance().getAppId());
            }

        });
        // achievementButtonView is bound to the second invite-friends entry and rankButtonView to
        // the second dynamic entry; each repeats the action of the matching first-row button.
        achievementButtonView = findViewById(ViewIds.inviteFriendsSecond);
        achievementButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InviteFriendListContent.openInviteFriends((String) null,
                        AccountManager
                        .getInstance().getAppId());
            }

        });
        rankButtonView = findViewById(ViewIds.dynamicSecond);
        rankButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DynamicListContent.requestDynamicList();
            }

        });

        // Runs last because the listeners write to headImage, avatarImage, nickText, the mood
        // views and smallIconImage, which are all looked up above.
        initCallbacks();
    }

    /**
     * Every load, first or not, resets the holder titles to the current login uin and refreshes
     * user info, so an account change since the last load shows up. The app icon and module
     * switches are fetched on the first reload only.
     */
    @Override
    protected void onLoad(boolean firstReload, int tabIndex) {
        if (achievementHolder != null) {
            achievementHolder
                    .setTitle(AccountManager.getInstance().getLoginUin());
        }

        if (leaderboardHolder != null) {
            leaderboardHolder
                    .setTitle(AccountManager.getInstance().getLoginUin());
        }

        refreshUserInfo();
        notifyOuterFrame(firstReload);
        if (firstReload) {
            loadModuleSwitches();
        }
    }

}
