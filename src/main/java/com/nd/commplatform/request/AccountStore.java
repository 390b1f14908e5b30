/*
 * Keeps login settings (user name, auto-login sign and flag, save-password flag, SIM number and
 * some other flags) in SharedPreferences, and mirrors the login ones in a ConfigXmlStore held in
 * sessionData. restoreSession copies the preference values into sessionData and saves it. The
 * getters for user name, sign, auto-login and save-password read the preference first. Whenever
 * sessionData holds a non-empty user name, they return the sessionData value instead. The save
 * methods each write one key, and getPrefs and getPrefsEditor create and load sessionData on first
 * use, so it exists before the getters read it.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountStore {
    /**
     * Mode flag passed to getSharedPreferences for every preference file this class opens.
     */
    private static final int PREFS_MODE = 32768;

	/**
	 * Public and static, so other code shares the same instance; it is created and loaded once,
	 * lazily, by restoreSession, getPrefs or getPrefsEditor.
	 */
	public static ConfigXmlStore sessionData;

    /**
     * Strings default to an empty string and flags to false when the key is absent. The result is
     * whatever sessionData.save() returns. Afterwards, a stored user name makes the getters below
     * answer from sessionData.
     */
    public static boolean restoreSession(Context context) {
		if (sessionData == null) {
			sessionData = new ConfigXmlStore(null);
			sessionData.load();
		}
		sessionData.setUserName(getPrefs(context).getString(
		        "userName", ""));
        sessionData.setAutoLoginSign(getPrefs(context).getString(
                "autoLoginSign", ""));
        sessionData.setAutoLogin(getPrefs(context).getBoolean(
                "autoLogin", false));
        sessionData.setSavePassword(getPrefs(context).getBoolean(
                "isSavePassword", false));
        sessionData.setSimNum(getPrefs(context).getString(
                "simNum", ""));
        return sessionData.save();
    }

    /**
	 * 保存用户帐号（用户自己设置的）
	 * 
	 * @param context
	 * @param userName
	 * @return
	 */
    public static boolean saveUserName(Context context, String userName) {
		// The value returned by commit() is not consulted; ret becomes false only when getting the
		// editor or committing throws.
		boolean ret = true;
		try {
			SharedPreferences.Editor editor = getPrefsEditor(context);
			editor.putString("userName", userName);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * 保存是否自动登录
	 * 
	 * @param context
	 * @param autoLogin
	 * @return
	 */
    public static boolean saveAutoLogin(Context context, boolean autoLogin) {
		boolean ret = true;
		try {
			SharedPreferences.Editor editor = getPrefsEditor(context);
			editor.putBoolean("autoLogin", autoLogin);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

    /**
     * 获得用户帐号
     * 
     * @param context
     * @return
     */
    public static String getUserName(Context context) {
        // getPrefs runs before the length check and creates sessionData if needed. A non-empty
        // sessionData user name wins: with prefs "a" and sessionData "b" the result is "b"; with
        // sessionData "" it is the preference, or null if that was never saved.
        String userName = getPrefs(context).getString("userName", null);
        if (sessionData.getUserName().length() > 0) {
            userName = sessionData.getUserName();
        }
        return userName;
    }

    /**
	 * 保存自动登录签名
	 * 
	 * @param context
	 * @param sign
	 * @return
	 */
    public static boolean saveAutoLoginSign(Context context, String sign) {
		boolean ret = true;
		try {
			SharedPreferences.Editor editor = getPrefsEditor(context);
			editor.putString("autoLoginSign", sign);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * 保存是否保存密码
	 * 
	 * @param context
	 * @param savePassword
	 * @return
	 */
    public static boolean saveSavePassword(Context context, boolean savePassword) {
		boolean ret = true;
		try {
			SharedPreferences.Editor editor = getPrefsEditor(context);
			editor.putBoolean("isSavePassword", savePassword);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * 获得自动登录签名
	 * 
	 * @param context
	 * @return
	 */
    public static String getAutoLoginSign(Context context) {
        // The choice depends on the sessionData user name, not on the sign itself, so an empty
        // sessionData sign is still returned while a user name is present.
        String sign = getPrefs(context).getString("autoLoginSign",
                null);
        if (sessionData.getUserName().length() > 0) {
            sign = sessionData.getAutoLoginSign();
        }
        return sign;
    }

    /**
     * 保存手机串号。
     * 
     * @param context
     * @return
     */
    public static boolean saveSimNum(Context context, String simNum) {
        boolean ret = true;
        try {
            SharedPreferences.Editor editor = getPrefsEditor(context);
            editor.putString("simNum", simNum);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * 保存话费卡充值提示是否查看过
     * 
     * @param context
     * @param show
     * @return
     */
    public static boolean saveShowRechargeHelpTips(Context context, boolean show) {
        boolean ret = true;
        try {
            SharedPreferences.Editor editor = getPrefsEditor(context);
            editor.putBoolean("showRechargeHelpTips", show);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
	 * 获取是否自动登录
	 * 
	 * @param context
	 * @return
	 */
    public static boolean isAutoLogin(Context context) {
        // Same rule as getUserName: the preference, default false, is overridden by sessionData
        // whenever sessionData has a non-empty user name.
        boolean autoLogin = getPrefs(context).getBoolean("autoLogin",
                false);
        if (sessionData.getUserName().length() > 0) {
            autoLogin = sessionData.isAutoLogin();
        }
        return autoLogin;
    }

    /**
     * 获取是否保存密码
     * 
     * @param context
     * @return
     */
    public static boolean isSavePassword(Context context) {
        // Same sessionData override as isAutoLogin, keyed on a non-empty sessionData user name.
        boolean savePassword = getPrefs(context).getBoolean(
                "isSavePassword", false);
        if (sessionData.getUserName().length() > 0) {
            savePassword = sessionData.isSavePassword();
        }
        return savePassword;
    }

    /**
     * 判断是否需要展示查看话费卡充值提示信息
     * 
     * @param context
     * @return
     */
    public static boolean isShowRechargeHelpTips(Context context) {
        // Read only from preferences with no sessionData override; false until
        // saveShowRechargeHelpTips stores a value.
        return getPrefs(context).getBoolean("showRechargeHelpTips",
                false);
    }

    /**
     * 获取手机串号
     * 
     * @param context
     * @return
     */
    public static String getSimNum(Context context) {
        // Preferences only: null when saveSimNum has never run, even though restoreSession also
        // copies this value into sessionData.
        return getPrefs(context).getString("simNum", null);
    }

    /**
	 * 清除登陆账号。
	 * 
	 * @param context
	 * @return
	 */
    public static boolean clearSession(Context context) {
		// Turns auto-login off in both preferences and sessionData, then saves sessionData; user
		// name and sign stay stored. Returns true unless one of these steps throws.
		boolean ret = false;
		try {
			saveAutoLogin(context, false);
			sessionData.setAutoLogin(false);
			sessionData.save();
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

    /**
	 * 保存是否绑定帐号
	 */
    public static boolean setBindFlag(Context context, boolean value) {
		boolean ret = true;
		try {
			SharedPreferences.Editor editor = getPrefsEditor(context);
			editor.putBoolean("bindFlag", value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

    /**
	 * 保存是否已登录
	 */
    public static boolean setLoginFlag(Context context, boolean value) {
		boolean ret = true;
		try {
			SharedPreferences.Editor editor = getPrefsEditor(context);
			editor.putBoolean("loginFlag", value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

    /**
	 * 保存第三方帐号的联系密钥
	 */
    public static boolean saveContactKey(Context context, String value) {
		boolean ret = true;
		try {
			SharedPreferences.Editor editor = getPrefsEditor(context);
			editor.putString("contactKey", value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

    /**
	 * 保存登录时的设备号
	 */
    public static boolean saveDeviceId(Context context, String value) {
		boolean ret = true;
		try {
			SharedPreferences.Editor editor = getPrefsEditor(context);
			editor.putString("deviceId", value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

    private static SharedPreferences getPrefs(Context context) {
		if (sessionData == null) {
			sessionData = new ConfigXmlStore(null);
			sessionData.load();
		}

		// The file name comes from DeviceInfo2.getPrefsName, with "snsPreferences" used whenever
		// that returns null.
		String name = DeviceInfo2.getPrefsName(context);
        if (name == null) {
            name = "snsPreferences";
        }
		return context.getSharedPreferences(name, PREFS_MODE);
	}

    /**
	 * 获得SharedPreferences.Editor
	 * 
	 * @param context
	 * @return
	 */
    private static SharedPreferences.Editor getPrefsEditor(Context context) {
		// Makes sure sessionData exists by the time any save method returns, so later getters can
		// read it.
		if (sessionData == null) {
			sessionData = new ConfigXmlStore(null);
			sessionData.load();
		}
		return getPrefs(context).edit();
	}
}
