/*
 * Caches an encoded Wi-Fi MAC address in the nd_device_mac shared preferences under the key
 * nd_imei_mac. WifiManager is asked only when no non-blank value is stored.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class MacAddressStore {
	/**
	 * Returns the encoded Wi-Fi MAC address, cached in shared preferences
	 * after the first lookup.
	 */
	public static String getDeviceMac(Context context) {
		String macId = getPrefs(context).getString("nd_imei_mac", null);
		// A blank stored value is treated as missing and triggers a fresh lookup.
		if (macId == null || macId.trim().equals("".trim())) {
			WifiManager wifimanager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo = wifimanager.getConnectionInfo();
			macId = wifiinfo.getMacAddress();
			// A null address is not cached, so the next call queries WifiManager again; this call
			// returns "".
			if (macId != null) {
				macId = CodecUtil.toHexString(macId.getBytes());
				MacAddressStore.saveMac(context, macId);
			}
		}
		return macId == null ? "" : macId;
	}

	private static final String PREFS_NAME = "nd_device_mac";
	private static final int PREFS_MODE = 32768;

	private static boolean saveMac(Context context, String macId) {
		try {
			SharedPreferences.Editor editor = getEditor(context);
			editor.putString("nd_imei_mac", macId);
			// Returns false only when editing throws; the result of commit itself is not checked.
			editor.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, PREFS_MODE);
	}

	private static SharedPreferences.Editor getEditor(Context context) {
		return getPrefs(context).edit();
	}

}
