/*
 * Reads and writes string values in one named SharedPreferences file, prefixing every key with
 * keyPrefix. getValue returns "" for a name never stored. putValue writes with commit, which saves
 * synchronously, and returns the value it was given.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.content.SharedPreferences;

public class ThirdPlatformPrefs {
    
    private static final String prefsName = "com.nd.thirdplatform";

    private static final String keyPrefix = "com_nd_thirdplatform_";

    private static final int prefsMode = Context.MODE_APPEND;
    
    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(prefsName, prefsMode);
    }

    public static String getValue(final Context ctx, final String name) {
        
        final SharedPreferences prefs = getPrefs(ctx);
        return prefs.getString(keyPrefix + name, "");
    }
    
    public static String putValue(final Context ctx, final String name,
            final String value) {
        final SharedPreferences prefs = getPrefs(ctx);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(keyPrefix + name, value);
        editor.commit();
        return value;
    }
}
