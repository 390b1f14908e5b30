package com.nd.commplatform.request;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests and hex text, for packet tokens, checksums and file names.
 */
public class CodecUtil {

	public static byte[] encode(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encodeToString(byte[] data) {
		return toHexString(encode(data));
	}

	public static String md5Hex(byte[] data) {
		return encodeToString(data);
	}

	public static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
