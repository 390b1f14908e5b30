/*
 * Tracks whether the logged-in account has been bound, how many times binding was cancelled and
 * when, in static fields shared by the whole process. loadState fills them from a JSON file in the
 * external storage's ndcommplatform/bind directory, with one file per login uin. saveBindState,
 * resetAndSave and persistBindState update the fields and rewrite that file. shouldPromptBind
 * reads only the in-memory values, so loadState must run first for saved state to count.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginState {
    private static boolean hasBind;
    private static int cancelBindNum;
    private static long cancelBindTime;
    private static String cacheFileName;

    /**
     * Android's JSONObject.getString coerces non-string values, so a boolean true stored by the
     * writers below reads back as "true". Only a missing key yields the fallback.
     */
    private static String optStringOr(JSONObject obj, String name,
                                      String fallback) {
        try {
            return obj.getString(name);
        } catch (JSONException e) {
            return fallback;
        }
    }

    public static void loadState(Context context) {
        String cacheDirPath = Environment.getExternalStorageDirectory().getPath();
        // Falls back to "/sdcard" when external storage reports an empty path; the writers below
        // do the same, so reads and writes use one directory.
        if (cacheDirPath == null || cacheDirPath.equals("")) {
            cacheDirPath = "/sdcard";
        }
        String cacheFilePath = cacheDirPath + "/ndcommplatform/bind/" + buildCacheFileName(context);

        String content = ActivityUtils.readFileAsString(cacheFilePath);

        try {
            // An empty or missing file resets all three fields to zero, which shouldPromptBind
            // treats as never cancelled.
            if (content == null || content.trim().equals("".trim())) {
                clearState();
            } else {
                JSONObject bindState = new JSONObject(content);
                String hasBindValue = optStringOr(bindState, "hasBind", "false");
                LoginState.hasBind = Boolean.valueOf(hasBindValue);
                Log.d("bind is ", String.valueOf(LoginState.hasBind));

                // A missing count or time loads as -1, the other value shouldPromptBind treats as
                // never cancelled.
                String cancelBindNumValue = optStringOr(bindState, "cancelBindNum", "-1");
                LoginState.cancelBindNum = Integer.parseInt(cancelBindNumValue);

                String cancelBindTimeValue = optStringOr(bindState, "cancelBindTime", "-1");
                LoginState.cancelBindTime = Long.parseLong(cancelBindTimeValue);
            }
        } catch (JSONException e) {
            clearState();
        }
    }

    /**
     * Records a bind result. When bound, only hasBind is written, so the next loadState reads
     * count and time as -1. When not bound, the count is incremented first: a count of 2 is saved
     * as 3, with the current time. cancelBindTime changes in memory in both cases.
     */
    public static void saveBindState(Context context, boolean bound) {
        hasBind = bound;
        cancelBindTime = System.currentTimeMillis();
        JSONObject state = new JSONObject();
        try {
            state.put("hasBind", bound);
            if (!bound) {
                state.put("cancelBindNum", ++cancelBindNum);
                state.put("cancelBindTime", cancelBindTime);
            }
            String str = Environment.getExternalStorageDirectory()
                    .getPath();
            if (str == null || str.equals("")) {
                str = "/sdcard";
            }
            File bindDir = new File(str + "/ndcommplatform/bind");
            if (!bindDir.exists()) {
                bindDir.mkdirs();
            }
            ActivityUtils.writeJsonToFile(str
                    + "/ndcommplatform/bind/"
                    + buildCacheFileName(context), state);
        } catch (JSONException e) {

        }
    }

    public static boolean hasBound() {
        return hasBind;
    }

    /**
     * Sets the count to 1 and the time to now, so shouldPromptBind waits the 3-day interval for
     * one cancel before prompting again.
     */
    public static void resetAndSave(Context context) {
        hasBind = false;
        cancelBindNum = 1;
        cancelBindTime = System.currentTimeMillis();
        persistBindState(context, false);
    }

    /**
     * Writes all three fields as they are, without incrementing the count.
     */
    public static void persistBindState(Context context,
                                        boolean bound) {
        hasBind = bound;

        JSONObject state = new JSONObject();
        try {
            state.put("hasBind", bound);
            state.put("cancelBindNum", cancelBindNum);
            state.put("cancelBindTime", cancelBindTime);
            String str = Environment.getExternalStorageDirectory().getPath();
            if (str == null || str.equals("")) {
                str = "/sdcard";
            }
            File bindDir = new File(str + "/ndcommplatform/bind");
            if (!bindDir.exists()) {
                bindDir.mkdirs();
            }
            ActivityUtils.writeJsonToFile(str + "/ndcommplatform/bind/"
                    + buildCacheFileName(context), state);
            return;
        } catch (JSONException e) {
            return;
        }

    }

    // After a cancelled bind, prompt again only once the interval for that cancel count has passed.
    public static boolean shouldPromptBind() {
        if (hasBind) {
            return false;
        }
        if (cancelBindTime == 0L || cancelBindTime == -1L
                || cancelBindNum == 0 || cancelBindNum == -1) {
            return true;
        }

        // Whole days since the last cancel, rounded down: 4 days 23 hours gives 4.
        long delta = (System.currentTimeMillis() - cancelBindTime)
                / (1000L * 60L * 60L * 24L);

        // Four or more cancels prompt after 30 days. Counts above 4 have no interval entry, so
        // only this branch can return true for them.
        if ((cancelBindNum >= 4) && (delta >= 30L)) {
            return true;
        }

        // Counts outside 1 to 4, such as -2 or 5, have no interval and return false here. For a
        // count of 2 cancelled 4 days ago, the interval of 5 exceeds the delta of 4 and the result
        // is false; from day 5 it is true.
        if (getCancelIntervals().get(Integer.valueOf(cancelBindNum)) == null) {
            return false;
        }

        int interval = getCancelIntervals().get(
                Integer.valueOf(cancelBindNum)).intValue();
        if (delta >= interval) {
            return true;
        }

        return false;
    }

    private static void clearState() {
        hasBind = false;
        cancelBindNum = 0;
        cancelBindTime = 0L;
    }

    private static boolean hasValidDeviceIds(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService("phone");

        String customerID = telephonyManager.getSubscriberId();
        String imeiNum = telephonyManager.getDeviceId();
        if ((customerID == null) || (imeiNum == null)) {
            return false;
        }
        if ((customerID != null)
                && (customerID.equals("310260000000000"))) {
            return false;
        }
        if ((imeiNum != null) && (imeiNum.equals("000000000000000"))) {
            return false;
        }

        return true;

    }

    /**
     * Builds "<uin>_<md5 hex of uin>.txt", so each login uin has its own state file. A login uin
     * must be set, because getBytes is called on it.
     */
    private static String buildCacheFileName(Context context) {
        String nickName = AccountManager.getInstance().getLoginUin();
        StringBuilder sb = new StringBuilder();
        sb.append(nickName);
        sb.append("_");
        sb.append(CodecUtil.md5Hex(nickName.getBytes()));
        sb.append(".txt");

        cacheFileName = sb.toString();

        return cacheFileName;
    }

    // Days to wait before prompting again, keyed by the number of cancelled binds.
    private static HashMap<Integer, Integer> getCancelIntervals() {
        HashMap<Integer, Integer> intervals = new HashMap<Integer, Integer>();
        intervals.put(Integer.valueOf(1), Integer.valueOf(3));
        intervals.put(Integer.valueOf(2), Integer.valueOf(5));
        intervals.put(Integer.valueOf(3), Integer.valueOf(10));
        intervals.put(Integer.valueOf(4), Integer.valueOf(30));
        return intervals;
    }
}
