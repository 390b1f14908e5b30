/*
 * Keeps three string values (a contacts MD5 code, a public key model and an upload time) in a
 * SharedPreferences file named after the current login uin. Each account therefore reads its own
 * values, and a login change switches files. Getters return null for a value never stored, and
 * setters commit synchronously.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private static final int PREFS_MODE = 32768;

    public static String getContactsMd5(Context context) {
        return getPrefs(context).getString("contacts_md5code", null);
    }

    /**
     * Returns true once commit has been called, whatever commit itself returns, and false only if
     * an exception is thrown. The other two setters behave the same way.
     */
    public static boolean setContactsMd5(Context context, String value) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putString("contacts_md5code", value);
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getPubKeyModel(Context context) {
        return getPrefs(context).getString("pubKeyModel", null);
    }

    public static boolean setPubKeyModel(Context context, String value) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putString("pubKeyModel", value);
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getUploadTime(Context context) {
        return getPrefs(context).getString("uploadTime", null);
    }

    public static boolean setUploadTime(Context context, String value) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putString("uploadTime", value);
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The file is chosen again on every call, so values read before and after a login change can
     * come from different files.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(AccountManager.getInstance().getLoginUin(), 32768);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }
}
