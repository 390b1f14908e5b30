package com.nd.commplatform.request;

/**
 * Hidden strings: decode hands the token back unchanged, like DeviceInfo2.decodeKey.
 */
public class StringCodec {

	public static String decode(String token) {
		return DeviceInfo2.decodeKey(token);
	}
}
