/*
 * Holds one NdUserInfo in a public static field shared by the whole process; it is null until set.
 */
package com.nd.commplatform.request;

import com.nd.commplatform.entry.NdUserInfo;

public class UserInfoHolder {
    public static NdUserInfo userInfo = null;

    public static NdUserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(NdUserInfo userInfo) {
        UserInfoHolder.userInfo = userInfo;
    }
}
