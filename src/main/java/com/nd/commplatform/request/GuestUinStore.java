/*
 * Keeps a guest identifier in an encrypted file in the app's private guest_uin directory.
 * saveGuestUin writes DeviceInfo2.transform(KEY_PREFIX) followed by SdkSettings.guestSuffix,
 * encrypted with TripleDesCipher. readUinValue decrypts the file, checks for that prefix and
 * parses the rest as an int. The file name comes from the device id and package name, and the
 * resulting path is cached for the life of the process.
 */
package com.nd.commplatform.request;

import belvivik.TripleDesCipher;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class GuestUinStore {
	/**
	 * Set on the first getFilePath call and never reset, so a Context passed later does not change
	 * the path.
	 */
	private static String cachedPath = null;
	private static final String KEY_PREFIX = "988A9A8C8BA08A9691C5";
	
	/**
	 * Returns null for null input.
	 */
	private static String digestToString(byte[] b) {
		if (b == null)
			return null;
		new CodecUtil();
		return CodecUtil.toHexString(b);
	}
	
	public static boolean hasGuestUin(Context context) {
		File file = new File(getFilePath(context));
		// A file whose parsed value is 0, including one that fails to parse, counts as having no
		// guest id.
		return file.exists() && readUinValue(context) != 0;
	}
	
	private static byte[] readDecryptedFile(String path) {
		try {
			FileInputStream fis = new FileInputStream(new File(path));
			byte[] all = null;
			byte[] buf = new byte[1024];
			int read = 0;
			// Each read grows the result array by copying. An empty file leaves it null, and the
			// method then returns null.
			while ((read = fis.read(buf)) != -1) {
				if (all == null) {
					all = new byte[read];
					System.arraycopy(buf, 0, all, 0, read);
				} else {
					byte[] temp = new byte[all.length + read];
					System.arraycopy(all, 0, temp, 0, all.length);
					System.arraycopy(buf, 0, temp, all.length, read);
					all = temp;
				}
			}
			if (all != null && all.length > 0) {
				TripleDesCipher cipher = new TripleDesCipher("YOUR_CIPHER_KEY");
				try {
					byte[] content = cipher.decrypt(all);
					return content;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If decryption throws, the bytes are returned as they were read from disk.
				return all;
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}
	
	public static int readUinValue(Context context) {
		int uin = 0;
		try {
			byte[] encryptedContent = readDecryptedFile(getFilePath(context));
			if (encryptedContent == null || encryptedContent.length == 0) {
				return uin;
			}
			String contentString = new String(readDecryptedFile(getFilePath(context)));
			String keyString = DeviceInfo2.transform(KEY_PREFIX);
			// Content without the prefix leaves uin at 0. A non-numeric tail throws and the
			// exception is swallowed, which also gives 0. With the prefix followed by "123", the
			// result is 123.
			if (contentString.startsWith(keyString)) {
				uin = Integer.parseInt(contentString.substring(keyString.length()));
			}
		} catch (Exception e) {
		}
		return uin;
	}
	
	public static void clearGuestUin(Context context) {
		File file = new File(getFilePath(context));
		if (file.exists()) {
			file.delete();
		}
	}
	
	public static void saveGuestUin(Context context) {
		
		String guestId = SdkSettings.guestSuffix;
		TripleDesCipher cipher = new TripleDesCipher("YOUR_CIPHER_KEY");
		
		String contentString = null;
		try {
			contentString = DeviceInfo2.transform(KEY_PREFIX) + guestId;
			byte[] encryptedContent = cipher.encryptString(contentString);
			File file = new File(getFilePath(context));
			// An existing file is deleted and recreated. Every exception is swallowed, so callers
			// get no sign of failure.
			if (file.exists()) {
				file.delete();
			}
			file.getParentFile().mkdir();
			file.createNewFile();

			FileOutputStream fos = new FileOutputStream(file);
			fos.write(encryptedContent);
			fos.flush();
			fos.close();
		} catch (InvalidKeyException e) {
		} catch (NoSuchPaddingException e) {
		} catch (NoSuchAlgorithmException e) {
		} catch (BadPaddingException e) {
		} catch (IllegalBlockSizeException e) {
		} catch (Exception e) {
		}
	}
	
	private static String getFilePath(Context context) {
		if (cachedPath == null) {
			File parent = context.getDir("guest_uin", Context.MODE_PRIVATE);
			String phoneUniqueId = DeviceInfo2.getDeviceId(context);
			String packageName = context.getPackageName();
			// The name is the CodecUtil.toHexString form of device id + package name +
			// "_guest_uin", with .txt appended.
			String fileName = digestToString((phoneUniqueId + packageName + "_guest_uin").getBytes()) + ".txt";
			cachedPath = new File(parent, fileName).getAbsolutePath();
		}
		return cachedPath;
	}
}
