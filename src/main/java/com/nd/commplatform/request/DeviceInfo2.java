package com.nd.commplatform.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Random;

/**
 * Device, screen and app facts the requests send, the keys of the packet body ciphers, and the
 * hidden-string helpers. decode, decodeKey and transform hand their token back unchanged: the
 * tokens themselves are the keys on the wire, in files and in preferences.
 */
public class DeviceInfo2 {
	private static final Random random = new Random();

	public static String decode(String token) {
		return token;
	}

	public static String decodeKey(String token) {
		return token;
	}

	public static String transform(String token) {
		return token;
	}

	/**
	 * The key the body ciphers share with the server: the app key the game passes.
	 */
	public static String getKey() {
		return SdkSettings.appKey;
	}

	public static String getAppKey() {
		return SdkSettings.appKey;
	}

	public static String getAesKey(Context context) {
		return getKey();
	}

	public static String getRsaPublicKey() {
		return ServiceConstants.PUBLIC_KEY_HEX;
	}

	/**
	 * The mode 1 body cipher.
	 */
	public static byte[] encrypt(byte[] body) throws Exception {
		return AesUtil.encrypt(getKey(), body);
	}

	public static byte[] decrypt(byte[] body) throws Exception {
		return AesUtil.decrypt(getKey(), body);
	}

	public static byte[] encryptWithContext(byte[] body, Context context) throws Exception {
		return AesUtil.encrypt(getKey() + context.getPackageName(), body);
	}

	/**
	 * Every service is reached at the service base URL: the command id travels in the packet.
	 */
	public static String getDefaultName(String service) {
		return ServiceConstants.SERVICE_BASE_URL;
	}

	public static String getDeviceId(Context context) {
		return DeviceInfo.getDeviceId(context);
	}

	public static String readDeviceId(Context context) {
		return new DeviceInfo().getDeviceIdentifier(context);
	}

	public static String getDeviceIdFallback(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * No preference file name of its own: callers use their default.
	 */
	public static String getPrefsName(Context context) {
		return null;
	}

	public static String getSubscriberId(Context context) {
		try {
			return getTelephony(context).getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getImei(Context context) {
		try {
			return getTelephony(context).getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getSimNum(Context context) {
		try {
			return getTelephony(context).getSimSerialNumber();
		} catch (Exception e) {
			return null;
		}
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getSessionId(Context context) {
		return context.getSharedPreferences("snsPreferences", Context.MODE_PRIVATE).getString("sessionId", null);
	}

	public static void storeString(Context context, String sessionId) {
		context.getSharedPreferences("snsPreferences", Context.MODE_PRIVATE).edit().putString("sessionId", sessionId).commit();
	}

	/**
	 * Keeps the server's public key where encryption reads it.
	 */
	public static void savePublicKey(Context context, String publicKey) {
		SdkSettings.publicKey = publicKey;
	}

	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneType() {
		return Build.MODEL;
	}

	public static String getPlatformVersion() {
		return ServiceConstants.SDK_VERSION;
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static Bitmap toBitmap(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static int randomChar() {
		return 'a' + random.nextInt(26);
	}
}
