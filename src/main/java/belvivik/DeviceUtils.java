/*
 * Produces a device identifier and stores it through AnalyticsPrefs, so once a value has been
 * saved every later call returns it unchanged. On the first lookup it takes the telephony device
 * id. It replaces UNKNOWN_IMEI with an MD5 of a random UUID and a blank id with an MD5 of the
 * Wi-Fi MAC address. init separately loads the channel into ChannelIdReader.
 */
package belvivik;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceUtils {
  private static final String UNKNOWN_IMEI = "000000000000000";

  /**
   * Reads the channel the app ships, so requests can send it.
   */
  public static void init(Context context) {
    ChannelIdReader.initChannel(context);
  }

  public static String getId(Context context) {
    return getImei(context);
  }

  public static String getImei(Context context) {
    String ret = AnalyticsPrefs.getImei(context);

    if (ret == null) {
      ret = getTelephonyImei(context);

      // The UNKNOWN_IMEI check runs before the blank check. The random id is saved below, so it
      // stays stable across calls instead of changing each time.
      if (isUnknownImei(ret)) {
        ret = generateRandomId(null);
      } else if (isBlank(ret)) {
        ret = getMacHash(context);
      }

      // Only non-null ids are stored. When every source fails, UNKNOWN_IMEI is returned but not
      // saved, so the next call tries the sources again.
      if (ret != null)
        AnalyticsPrefs.saveImei(context, ret);

      // 仍为空时使用全0的IMEI
      if (ret == null)
        ret = UNKNOWN_IMEI;
    }

    return ret;
  }

  private static boolean isUnknownImei(String imei) {
    return UNKNOWN_IMEI.equals(imei);
  }

  private static String getTelephonyImei(Context context) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return tm.getDeviceId();
  }

  /**
   * Returns the 32-character MD5 hex of a fresh UUID string; if UTF-8 encoding throws, the plain
   * UUID string is kept. The def argument is not used.
   */
  private static String generateRandomId(String def) {
    String random_id = UUID.randomUUID().toString();
    try {
      Md5Hasher hasher = new Md5Hasher(random_id.getBytes("UTF-8"));
      random_id = hasher.md5Hex();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return random_id;
  }

  /**
   * A null MAC stays null, and a hashing failure also yields null, which leaves getImei on its
   * final fallback.
   */
  private static String getMacHash(Context context) {
    String ret = null;
    ret = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();

    if (ret != null) {
      try {
        Md5Hasher hasher = new Md5Hasher(ret.getBytes("UTF-8"));
        ret = hasher.md5Hex();
      } catch (Exception e) {
        e.printStackTrace();
        ret = null;
      }
    }
    return ret;
  }

  private static boolean isBlank(String a) {
    return (a == null || a.trim().equals(""));
  }

}
