/*
 * Shows another user's profile in the layout inherited from UserProfileContent. launchProfile and
 * launchProfileWithContext store the user id in a message bundle. A cleared load reads it in
 * readArguments and, when it is present, activates the leaderboard and achievement entries, asks
 * UserManager which modules are enabled and requests the user's details from AccountManager. The
 * details callback fills userInfo, the title, the avatar and the emotion text. The click handlers
 * set in onPrepare and onViewCreated act only once userInfo or the id is set.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdModuleSwitchInfo;
import com.nd.commplatform.entry.NdUserInfo;

import java.util.List;

public class UserProfileView extends UserProfileContent {

    public static final String ARG_UIN = "Uin";

    /**
     * Null until the user-info request returns data; the add-friend, account and more actions do
     * nothing before that.
     */
    private NdUserInfo userInfo;

    /**
     * User id from the launch bundle; the avatar click and both requests use it.
     */
    private String uin2;

    private String title;

    private View avatarView2;

    public UserProfileView(Context context) {
        super(context);
    }

    public static void launchProfile(String uin) {
        MessageBundle args = new MessageBundle(3006);
        args.setAttr(ARG_UIN, uin);
        ControlCenterManager.showView(3009, args);
    }

    /**
     * Takes the same arguments as launchProfile, but opens the view through launchControlCenter
     * with the given context instead of showView.
     */
    public static void launchProfileWithContext(String uin, Context context) {
        MessageBundle args = new MessageBundle(3006);
        args.setAttr(ARG_UIN, uin);
        ControlCenterManager.launchControlCenter(context, 1, 3009, args);
    }

    private void refreshModuleSwitches() {
        // Without a user id, neither the module switches nor the user details are requested.
        if (null != uin2) {
            refreshUserInfo();
            requestUserInfo();
        }
    }

    private void refreshUserInfo() {
        // Both entries are titled with the uin and shown active until the module-switch result
        // arrives.
        achievementHolder.setTitle(uin2);
        achievementHolder.setActive(true);
        leaderboardHolder.setTitle(uin2);
        leaderboardHolder.setActive(true);

        UserManager mgr = UserManager.getInstance();
        NdCallbackListener<List<NdModuleSwitchInfo>> listener = new NdCallbackListener<List<NdModuleSwitchInfo>>() {

            @Override
            public void callback(int res, List<NdModuleSwitchInfo> data) {
                if (null != data) {
                    for (NdModuleSwitchInfo info : data) {
                        // Module 1 controls the leaderboard entry and module 2 the achievement
                        // entry; other ids and a null list change nothing.
                        switch (info.getMoudleId()) {
                            case 1:
                                leaderboardHolder.setActive(info
                                        .isEnable());
                                break;
                            case 2:
                                achievementHolder.setActive(info
                                        .isEnable());
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        };
        mgr.getModuleSwitches(getContext(), listener);
    }

    private void readArguments() {
        MessageBundle args = ControlCenterManager.getCallback(3006);
        if (args != null) {
            uin2 = (String) args.getAttr(ARG_UIN);
        }
        // Removed even when no bundle was found, so a later load only sees a freshly launched id.
        ControlCenterManager.removeCallback(3006);
    }

    private void showEmotion() {
        // Only called after userInfo is assigned, since it dereferences it.
        emotionView.setText(userInfo.getEmotion());
    }

    private void requestUserInfo() {
        AccountManager mgr = AccountManager.getInstance();
        NdCallbackListener<NdUserInfo> listener = new NdCallbackListener<NdUserInfo>() {

            @Override
            public void callback(int res, NdUserInfo data) {
                // Balances the changeVisibleCount(true) made before the request, on success and on
                // error alike.
                changeVisibleCount(false);

                if (res != 0) {
                    // A nonzero result shows an error toast, yet any returned data is still
                    // applied below.
                    ToastHelper.showErrorToast(this, emotionView.getContext(), res);
                }
                if (null != data) {
                    userInfo = data;
                    titleText = userInfo.getNickName();
                    notifyOuterShow();

                    // The avatar is loaded with the uin and checksum from the returned data.
                    loadAvatar(userInfo.getUin(), userInfo.getCheckSum());
                    showEmotion();
                }
            }
        };
        addGlobalListener(listener);
        changeVisibleCount(true);
        mgr.getUserInfo(uin2, 5, super.getContext(), listener);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutIds.user_profile, null);
    }

    @Override
    protected void onPrepare() {
        needsRefresh = true;
        needsReload = true;
        // The nickname from requestUserInfo replaces this title once the details arrive.
        titleText = title;
        hasPanel = true;
        text = super.getContext().getString(ResourceIds.StringIds.add_friend);

        clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (null != userInfo) {
                    AddFriendContent.requestAddFriend(userInfo.getUin());
                }
            }
        };

        showTitle = true;
        useScrollView = true;
    }

    @Override
    protected void onViewCreated(View contentView2) {
        // The parent's setup runs first, and then the inherited controls are adjusted for viewing
        // someone else.
        super.onViewCreated(contentView2);

        avatarView2 = findViewById(ResourceIds.ViewIds.profile_avatar);
        avatarView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses uin2, so the avatar responds even before the user details arrive.
                if (uin2 != null) {
                    RemarkPage.requestUserInfo(uin2);
                }
            }
        });

        // Controls for the logged-in account are hidden and the settings click is removed, while
        // the more entry is shown.
        exitButton.setVisibility(View.GONE);
        badgeView.setVisibility(View.GONE);
        settingsView.setOnClickListener(null);
        moreView.setVisibility(View.VISIBLE);
        logoutView.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        accountView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != userInfo) {
                    AccountNavigator.launch(userInfo.getUin(), userInfo.getNickName());
                }
            }
        });
        moreView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != userInfo) {
                    UserInfoContent.openForUin(userInfo.getUin());
                }
            }
        });

        emotionView.setHint(ResourceIds.StringIds.profile_empty_hint);
        levelView.setHint(ResourceIds.StringIds.profile_empty_hint);
    }

    @Override
    protected void onLoad(boolean cleared, int state) {
        if (cleared) {
            readArguments();
            refreshModuleSwitches();
        }
    }

}
