/*
 * Opens the right page for a user id: the user-info page for a friend, the profile view for anyone
 * else, and settings for the logged-in user's own id; a null id opens nothing.
 */
package com.nd.commplatform.request;

public class ProfileLauncher {

    public static void openContact(String uin) {
        if (uin == null)
            return;

        AccountManager mgr = AccountManager.getInstance();
        if (mgr.isFriend(uin)) {
            UserInfoPage.launchUserInfo(uin);
        } else {
            String loginUin = mgr.getLoginUin();
            // When no one is logged in, nothing is opened.
            if (loginUin != null) {
                if (!loginUin.equals(uin)) {
                    UserProfileView.launchProfile(uin);
                } else {
                    UserProfileContent.openSettings();
                }
            }
        }
    }
}
