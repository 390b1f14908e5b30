/*
 * Stores one boolean per key in a single named SharedPreferences file. isConcerned reads false for
 * any key never set, and setConcerned writes synchronously with commit.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.content.SharedPreferences;

public class ConcernPrefs {
    private static final int PREFS_MODE = 32768;
    private static final String PREFS_NAME = "nd_concernedMicblog";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, PREFS_MODE);
    }

    public static boolean isConcerned(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    /**
     * Returns true once commit has been called, whatever commit itself returns, and false only
     * when an exception is thrown.
     */
    public static boolean setConcerned(Context context, String key, boolean concerned) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putBoolean(key, concerned);
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }
}
