/*
 * Holds shared mutable state as public static fields that other code reads and writes directly,
 * with defaults set when the class loads. Two helpers build folder paths under external storage.
 * reset clears part of the login state, and checkValue passes a string on to FriendDataCache. Only
 * the fields marked volatile are guaranteed to be visible across threads without other locking.
 */
package com.nd.commplatform.request;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;

public class SdkSettings {
  /**
   * DOMAIN is a compile-time constant, so it is copied into the classes that read it.
   */
  public static final String DOMAIN = "sdk-platform.example";
  
  public static int versionCode;
  
  public static String clientIp;
  
  public static String serverUrl;
  
  public static String languageCode;
  
  public static String regionCode;
  
  /**
   * Being volatile, a write here is seen by other threads at once; most other fields carry no such
   * guarantee.
   */
  public static volatile boolean sessionValid;
  
  public static int sessionState;
  
  public static String sessionId;
  
  public static String sessionToken;
  
  public static String loginName;
  
  public static String appKey;
  
  public static String channelId;
  
  public static String loginMode;
  
  public static String userAvatarUrl;
  
  public static String userNickname;
  
  public static String userCountry;
  
  public static String balanceText;
  
  public static double balanceValue;
  
  public static int retryLimit;
  
  public static String deviceName = null;
  
  public static String deviceModel = null;
  
  public static String deviceKey;
  
  public static byte[] publicKeyBytes = null;
  
  /**
   * Volatile like sessionValid, and null until something assigns it.
   */
  public static volatile String currentToken = null;
  
  public static String packageName = null;
  
  public static int screenWidth;
  
  public static int screenHeight;
  
  /**
   * Not final despite its name, so an assignment anywhere changes it for every reader.
   */
  public static String DEFAULT_AMOUNT = "0.00";
  
  /**
   * Null until assigned, so readers must check it before use.
   */
  public static HashMap<String, String> debugUrls = null;
  
  public static String cachePath;
  
  /**
   * When set, getTempDirPath returns it as is and does not consult external storage.
   */
  public static String tempDir = null;
  
  public static String cacheDir = null;
  
  public static boolean optionalFeatureEnabled = false;
  
  /**
   * Of these flags, reset only puts sessionFeatureEnabled back to true and sessionOverrideEnabled
   * back to false; the others keep whatever was last written.
   */
  public static boolean sessionFeatureEnabled = true;
  
  public static boolean alternateModeEnabled = false;
  
  public static boolean compatibilityModeEnabled = false;
  
  public static boolean defaultFeatureEnabled = true;
  
  public static boolean secondaryFeatureEnabled = true;
  
  public static boolean restrictedModeEnabled = false;
  
  public static boolean sessionOverrideEnabled = false;
  
  /**
   * The logged-in user and session, as the login answers fill them.
   */
  public static boolean loggedIn;
  
  public static boolean guest;
  
  public static String uin;
  
  public static String userName;
  
  public static String nickName;
  
  public static String password;
  
  public static String checkSum;
  
  public static String autoLoginSign;
  
  public static String accountId;
  
  public static String session;
  
  public static String sessionUser;
  
  public static String sessionKey;
  
  public static String sessionUin;
  
  public static String contactKey;
  
  public static String payUserName;
  
  public static String phoneNum;
  
  public static String signature;
  
  public static String region;
  
  public static String iconUrl;
  
  public static String callbackUrl;
  
  public static String lastUploadContactTime;
  
  public static String needCheckPayPassword;
  
  public static String accountState;
  
  public static String loginCheckCode;
  
  public static String guestSuffix;
  
  public static String appName;
  
  public static String publicKey;
  
  public static int appId;
  
  public static int accountType;
  
  public static int loginType;
  
  public static int maxUserCount;
  
  public static int payTypeFlag;
  
  public static boolean payPasswordChecked;
  
  public static boolean hasPayPassword;
  
  public static boolean hasSetPassword;
  
  public static boolean hasAccount;
  
  public static boolean hasBind91;
  
  public static boolean hasAttention;
  
  public static boolean tokenRefreshed;
  
  public static boolean rememberMe;
  
  public static boolean activated;
  
  /**
   * Written into the header of every request packet.
   */
  public static String action;
  
  public static int serial;
  
  /**
   * Modes the game switches; in debug (not release) mode the platform reads debug URLs.
   */
  public static boolean releaseMode;
  
  public static boolean testMode;
  
  public static boolean silentMode;
  
  public static boolean extendedMode;
  
  public static boolean versionUpdateDebug;
  
  public static boolean debugFlagTwo;
  
  public static boolean debugFlagFour;
  
  /**
   * Pay state by order id.
   */
  public static HashMap<String, String> paymentStatusMap = new HashMap<String, String>();
  
  public static String getTempDirPath() {
    if (tempDir != null) {
      return tempDir;
    }
    String str = Environment.getExternalStorageDirectory().getPath();
    // A null or empty storage path falls back to /sdcard, giving /sdcard/ndcommplatform/temp; a
    // path of /mnt/sdcard gives /mnt/sdcard/ndcommplatform/temp.
    if (str == null || str.equals("")) {
      str = "/sdcard";
    }
    return str + File.separator + "ndcommplatform" + File.separator + "temp";
  }
  
  public static String getContactDirectory() {
    String str;
    String externalPath = Environment.getExternalStorageDirectory().getPath();
    // Fall back to the conventional SD card mount point when no path is reported
    if (externalPath == null || externalPath.equals("")) {
      str = "/sdcard";
    } else {
      str = externalPath;
    } 
    // Computed on each call, with no override field: a storage path of /sdcard gives
    // /sdcard/ndcommplatform/contact.
    return 
      (new StringBuilder(String.valueOf(str))).append(File.separator).append("ndcommplatform").append(File.separator).append("contact")
      .toString();
  }
  
  /**
   * Sets loggedIn, guest and sessionValid to false, nulls uin, nickName, sessionId and
   * sessionToken, sets loginName to an empty string rather than null, and sets loginMode to "1".
   * userName, password, session, sessionKey and the other login fields keep their values.
   */
  public static void reset() {
    loggedIn = false;
    guest = false;
    uin = null;
    nickName = null;
    sessionValid = false;
    sessionId = null;
    sessionToken = null;
    loginName = "";
    loginMode = "1";
    sessionFeatureEnabled = true;
    sessionOverrideEnabled = false;
  }
  
  public static boolean checkValue(String paramString) {
    // The answer is whatever FriendDataCache's shared instance reports for the string; nothing
    // here checks for null first.
    return FriendDataCache.getInstance().isFriend(paramString);
  }
}
