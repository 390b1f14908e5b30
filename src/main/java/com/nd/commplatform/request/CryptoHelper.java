package com.nd.commplatform.request;

import android.content.Context;

/**
 * Encrypts a string with the device's AES key, Base64-encoded, as HandshakeRequest sends its
 * values.
 */
public class CryptoHelper {
	public static String encrypt(Context context, String value) {
		if (value == null) {
			return null;
		}
		try {
			return Base64Util.encode(AesUtil.encrypt(DeviceInfo2.getAesKey(context), value.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
