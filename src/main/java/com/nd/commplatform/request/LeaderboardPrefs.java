/*
 * Stores and reads one digest string under the key "nd_md5" in the shared preferences file
 * "nd_leaderboard", which is opened with the MODE_APPEND constant as its mode. getMd5 returns null
 * until a value has been saved.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.content.SharedPreferences;

public class LeaderboardPrefs {

    private static final int MODE_APPEND = 0x8000;
	private static final String PREF_FILE = "nd_leaderboard";
    public static String getMd5(Context context) {
        return getPrefs(context).getString("nd_md5", null);
    }

    /**
     * Returns false only when an exception is thrown; the result of commit itself is not checked.
     */
    public static boolean saveMd5(Context context, String md5) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putString("nd_md5", md5);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_FILE,
                MODE_APPEND);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }
}
