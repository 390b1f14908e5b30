package com.nd.commplatform.request;

import android.util.Base64;

/**
 * Base64 as bytes on one line.
 */
public class Base64Utils {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
