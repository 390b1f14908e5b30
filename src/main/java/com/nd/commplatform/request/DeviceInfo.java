/*
 * Produces a persistent device identifier from a random UUID, kept Base64-encoded and encrypted
 * with TripleDesCipher. It is stored in a file on external storage or, when that is not mounted,
 * in an app-private file. resolveId picks the store and reads an id back only while a timestamp
 * saved in preferences still matches a file modification time; it creates a new id where no
 * timestamp and no file exist. Every created plain id starts with the decoded cipherKey, and reads
 * reject decrypted text that does not contain it. The hex-like string fields go through
 * DeviceInfo2.decode before use as paths, names and keys, and cipherKey is also passed undecoded
 * to TripleDesCipher.
 */
package com.nd.commplatform.request;

import belvivik.TripleDesCipher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DeviceInfo {
	private static final int MODE_DEFAULT = 0;
	private static String blockedKeyA = "CCCECFCDC9CFCFCFCFCFCFCFCFCFCF";
	private static String blockedKeyB = "CFCFCFCFCFCFCFCFCFCFCFCFCFCFCF";
	private String cipherKey = "9C9092D1919BD1";
	private String internalFileName = "919BA08C9A9C8C";
	private String packagePrefix = "D09B9E8B9ED09B9E8B9ED0";
	private String packageSuffix = "D09996939A8CD0919BA08C9A9C8C";
	private String fallbackRoot = "D08C9B9C9E8D9B";
	private String idFolderName = "919B9C9092928F939E8B99908D92";
	private String idFileName = "968B87";
	private String prefsName = "919BA0988A96";
	private String timestampKey = "8C9B9C9E8D9BAB96929A";
	private String fallbackTimestampKey = "9E8F8FAB96929A";

	/**
	 * The path is root, then the decoded folder name, then the decoded file name. The decoded
	 * fallbackRoot serves as root when external storage reports a null or empty path.
	 */
	private String getStoragePath() {
		String rootPath = Environment.getExternalStorageDirectory()
				.getPath();
		if (rootPath == null || rootPath.equals("")) {
			rootPath = DeviceInfo2.decode(fallbackRoot);
		}
		StringBuilder builder = new StringBuilder(rootPath);
		builder.append(File.separator)
				.append(DeviceInfo2.decode(idFolderName))
				.append(File.separator).append(DeviceInfo2.decode(idFileName));
		return builder.toString();
	}

	/**
	 * Any existing file is deleted first so the new content replaces it. Only the immediate parent
	 * directory is created (mkdir, not mkdirs), and I/O errors are ignored, so callers cannot tell
	 * whether the write happened.
	 */
	private void writeSdcardFile(String content) {
		File file = new File(getStoragePath());
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			file.getParentFile().mkdir();
			file.createNewFile();
			fos = new FileOutputStream(file);
			fos.write(content.getBytes("utf-8"));
			fos.flush();
			fos.close();
		} catch (IOException e) {
			// do nothing
		}
	}

	private void writeInternalFile(String content, Context context) {
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(DeviceInfo2.decode(internalFileName),
					MODE_DEFAULT);
			fos.write(content.getBytes("utf-8"));
			fos.flush();
			fos.close();
		} catch (IOException e) {
			// do nothing
		}
	}

	/**
	 * Records the external file's last-modified time so that isTimestampMatch can later compare it
	 * with the file on disk.
	 */
	private boolean saveTimestampPref(Context context, long timestamp) {
		boolean ret = true;
		try {
			SharedPreferences.Editor editor = getPrefsEditor(context);
			editor.putLong(DeviceInfo2.decode(timestampKey), timestamp);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Only the first line is read, which matches the single Base64 line the writers produce; the
	 * result is null when the file cannot be opened.
	 */
	private String readSdcardFile() {
		String body = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(getStoragePath());
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			body = br.readLine();
		} catch (IOException e) {
			// do nothing
		}
		return body;
	}

	/**
	 * Static entry point: null when isBlocked holds; otherwise the id comes from
	 * DeviceInfo2.readDeviceId, not from resolveId.
	 */
	public static String getDeviceId(Context context) {
		if (isBlocked(context)) {
			return null;
		} else {
			return DeviceInfo2.readDeviceId(context);
		}
	}

	private boolean saveFallbackTimestamp(Context context, long timestamp) {
		boolean ret = true;
		try {
			SharedPreferences.Editor editor = getPrefsEditor(context);
			editor.putLong(DeviceInfo2.decode(fallbackTimestampKey), timestamp);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	private boolean isSdcardMounted() {
		String status = Environment.getExternalStorageState();
		return status.equals("mounted");
	}

	private SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(
				DeviceInfo2.decode(prefsName), MODE_DEFAULT);
	}

	private boolean sdcardFileExists() {
		return new File(getStoragePath()).exists();
	}

	private SharedPreferences.Editor getPrefsEditor(Context context) {
		return getPrefs(context).edit();
	}

	/**
	 * Text that decrypts but does not contain the decoded cipherKey is rejected as null, and so is
	 * any exception thrown while decrypting.
	 */
	private String readDecryptedSdcardId() {
		byte[] encodedContent = Base64Util.decode(readSdcardFile());
		TripleDesCipher rc = new TripleDesCipher(cipherKey);
		String decryptedId = null;
		try {
			decryptedId = rc.decryptToString(encodedContent);
			if (decryptedId.indexOf(DeviceInfo2.decode(cipherKey)) == -1) {
				decryptedId = null;
			}
		} catch (Exception e) {
			decryptedId = null;
			e.printStackTrace();
		}
		return decryptedId;
	}

	/**
	 * True when the preference name from DeviceInfo2.getPrefsName equals the decoded blockedKeyA,
	 * or the subscriber id equals the decoded blockedKeyB; null values never match.
	 */
	private static boolean isBlocked(Context context) {
		String prefsName = DeviceInfo2.getPrefsName(context);
		String subscriberId = DeviceInfo2.getSubscriberId(context);
		if ((prefsName == null ? false : prefsName
				.equals(DeviceInfo2.decode(blockedKeyA)))
				|| (subscriberId == null ? false : subscriberId
						.equals(DeviceInfo2.decode(blockedKeyB)))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The timestamp is saved after the file is written so it reflects the new file. Because
	 * writeSdcardFile handles its own I/O errors, the id returned is non-null whenever encryption
	 * succeeds.
	 */
	private String createSdcardId(Context context) {
		UUID uuid = UUID.randomUUID();
		String plainId = DeviceInfo2.decode(cipherKey) + uuid.toString();
		TripleDesCipher ssc = new TripleDesCipher(cipherKey);
		try {
			byte[] raw = ssc.encryptString(plainId);
			writeSdcardFile(Base64Util.encode(raw));
			saveTimestampPref(context, new File(getStoragePath()).lastModified());
		} catch (InvalidKeyException e) {
			plainId = null;
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			plainId = null;
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			plainId = null;
			e.printStackTrace();
		} catch (BadPaddingException e) {
			plainId = null;
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			plainId = null;
			e.printStackTrace();
		} catch (Exception e) {
			plainId = null;
			e.printStackTrace();
		}
		return plainId;
	}

	/**
	 * False when no timestamp is stored (-1) or when it differs from the file's current
	 * last-modified time.
	 */
	private boolean isTimestampMatch(Context context) {
		long timestamp = getTimestampPref(context);
		if ((timestamp == -1L)
				|| (timestamp != new File(getStoragePath()).lastModified())) {
			return false;
		} else {
			return true;
		}
	}

	private long getTimestampPref(Context context) {
		return getPrefs(context).getLong(DeviceInfo2.decode(timestampKey), -1L);
	}

	private long getFallbackTimestampPref(Context context) {
		return getPrefs(context).getLong(
				DeviceInfo2.decode(fallbackTimestampKey), -1L);
	}

	/**
	 * Mirrors createSdcardId, but writes the app-private file. As the fallback timestamp it
	 * records the modification time of the package-derived path, not of the file it wrote.
	 */
	private String createInternalId(Context context) {
		UUID uuid = UUID.randomUUID();
		String plainId = DeviceInfo2.decode(cipherKey) + uuid.toString();
		TripleDesCipher ssc = new TripleDesCipher(cipherKey);
		try {
			byte[] raw = ssc.encryptString(plainId);
			writeInternalFile(Base64Util.encode(raw), context);
			saveTimestampFromPackage(context);
		} catch (InvalidKeyException e) {
			plainId = null;
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			plainId = null;
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			plainId = null;
			e.printStackTrace();
		} catch (BadPaddingException e) {
			plainId = null;
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			plainId = null;
			e.printStackTrace();
		} catch (Exception e) {
			plainId = null;
			e.printStackTrace();
		}
		return plainId;
	}

	/**
	 * The path is the decoded packagePrefix, the package name, then the decoded packageSuffix;
	 * File.lastModified gives 0 when that path does not exist.
	 */
	private void saveTimestampFromPackage(Context context) {
		StringBuilder builder = new StringBuilder(
				DeviceInfo2.decode(packagePrefix));
		builder.append(context.getPackageName()).append(
				DeviceInfo2.decode(packageSuffix));
		saveFallbackTimestamp(context, new File(builder.toString())
				.lastModified());
	}

	/**
	 * Builds the same path as saveTimestampFromPackage; -1 comes back only if building the path or
	 * reading its time throws.
	 */
	private long getPackageTimestamp(Context context) {
		long timestamp = -1L;
		try {
			StringBuilder builder = new StringBuilder(
					DeviceInfo2.decode(packagePrefix));
			builder.append(context.getPackageName()).append(
					DeviceInfo2.decode(packageSuffix));
			timestamp = new File(builder.toString()).lastModified();
		} catch (Exception e) {
			// do nothing
		}
		return timestamp;
	}

	private String readInternalId(Context context) {
		byte[] encodedContent = Base64Util.decode(readInternalFile(context));
		TripleDesCipher rc = new TripleDesCipher(cipherKey);
		String decryptedId = null;
		try {
			decryptedId = rc.decryptToString(encodedContent);
			if (decryptedId.indexOf(DeviceInfo2.decode(cipherKey)) == -1) {
				decryptedId = null;
			}
		} catch (Exception e) {
			decryptedId = null;
			e.printStackTrace();
		}
		return decryptedId;
	}

	private String readInternalFile(Context context) {
		String content = null;
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(DeviceInfo2.decode(internalFileName));
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			content = br.readLine();
		} catch (IOException e) {
			// do nothing
		}
		return content;
	}

	/**
	 * Valid only when a fallback timestamp is stored and it equals the package path's current
	 * timestamp.
	 */
	private boolean isPackageTimestampValid(Context context) {
		long fallbackTimestamp = getFallbackTimestampPref(context);
		if (fallbackTimestamp == -1) {
			return false;
		}
		long packageTimestamp = getPackageTimestamp(context);
		if (packageTimestamp == -1 || fallbackTimestamp != packageTimestamp) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Mounted storage: with a stored timestamp, the file is read only if it still matches, and
	 * otherwise the result is null with no new id. With no timestamp but an existing file, that
	 * file is adopted and re-stamped if it decrypts. With no file, a new one is created.
	 * Unmounted: a stored fallback timestamp allows reading the internal file only while the
	 * package timestamp matches. Without one, a new internal id is created only when no internal
	 * file exists; an existing file yields null.
	 */
	private String resolveId(Context context) {
		String deviceId = null;
		if (isSdcardMounted()) {
			long timestamp = getTimestampPref(context);
			if (timestamp != -1L) {
				if (isTimestampMatch(context)) {
					deviceId = readDecryptedSdcardId();
				}
			} else if (sdcardFileExists()) {
				deviceId = readDecryptedSdcardId();
				if (deviceId != null) {
					saveTimestampPref(context,
							new File(getStoragePath()).lastModified());
				}
			} else {
				deviceId = createSdcardId(context);
			}
		} else {
			long fallbackTimestamp = getFallbackTimestampPref(context);
			if (fallbackTimestamp != -1L) {
				if (isPackageTimestampValid(context)) {
					deviceId = readInternalId(context);
				}
			} else if (!hasInternalFile(context)) {
				deviceId = createInternalId(context);
			}
		}
		return deviceId;
	}

	/**
	 * After every odd index, two characters from DeviceInfo2.randomChar are inserted: a
	 * four-character id "abcd" becomes "ab", two random characters, "cd", two random characters,
	 * eight in all. A null from resolveId returns null, and when isBlocked is false the value
	 * comes from DeviceInfo2.getDeviceIdFallback instead.
	 */
	public String getDeviceIdentifier(Context context) {
		if (isBlocked(context)) {
			String deviceId = resolveId(context);
			if (deviceId != null) {
				StringBuffer deviceIdentifier = new StringBuffer();
				for (int i = 0; i < deviceId.length(); i++) {
					deviceIdentifier.append(deviceId.charAt(i));
					if (i % 2 == 1) {
						deviceIdentifier.append((char) DeviceInfo2.randomChar());
						deviceIdentifier.append((char) DeviceInfo2.randomChar());
					}
				}
				return deviceIdentifier.toString();
			} else {
				return null;
			}
		} else {
			return DeviceInfo2.getDeviceIdFallback(context);
		}
	}

	/**
	 * The name the account list of this device is kept under: its identifier.
	 */
	public String getAccountName(Context context) {
		return getDeviceIdentifier(context);
	}

	/**
	 * True only if the internal file can be opened; the stream is closed at once.
	 */
	public boolean hasInternalFile(Context context) {
		boolean ret = false;
		try {
			FileInputStream fis = context
					.openFileInput(DeviceInfo2.decode(internalFileName));
			if (fis != null) {
				fis.close();
				ret = true;
			}
		} catch (IOException e) {
			ret = false;
		}
		return ret;
	}

}
