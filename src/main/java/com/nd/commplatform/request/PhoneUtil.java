package com.nd.commplatform.request;

import android.content.Context;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

/**
 * The phone's SIM card, device and SMS, as the account code asks for them.
 */
public class PhoneUtil {

	public static boolean isSimReady(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * The serial number of the SIM card in the phone, or null when there is none or it cannot be read.
	 */
	public static String getCurrentSimId(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager == null ? null : telephonyManager.getSimSerialNumber();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getDeviceInfo(Context context) {
		return Build.MODEL + "," + Build.VERSION.RELEASE + "," + DeviceInfo.getDeviceId(context);
	}

	public static String getSdkVersion() {
		return Build.VERSION.RELEASE;
	}

	public static void clearCache() {
		new CacheDirectory(ServiceConstants.RESOURCE_DIR).clear();
	}

	public static void sendBindSms(String bindNum, String smsNum, Context context) {
		SmsManager.getDefault().sendTextMessage(smsNum, null, bindNum, null, null);
	}
}
