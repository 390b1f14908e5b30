package com.nd.commplatform.request;

/**
 * Picks the screen for a uin: the local user info page, another user's profile, or settings.
 */
public class ProfileLauncher {

    public static void openContact(String uin) {
        // A null uin opens nothing.
        if (uin == null)
            return;

        AccountManager mgr = AccountManager.getInstance();
        if (mgr.isFriend(uin)) {
            UserInfoPage.launchUserInfo(uin);
        } else {
            String nickName = mgr.getLoginNickName();
            // When no nickname is available, nothing is opened.
            if (nickName != null) {
                if (!nickName.equals(uin)) {
                    UserProfileView.launchProfile(uin);
                } else {
                    UserProfileContent.openSettings();
                }
            }
        }
    }
}
