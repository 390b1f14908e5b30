/*
 * Wraps the JCE DESede cipher in CBC mode with PKCS7 padding around one secret key, which is
 * either generated at random or built from caller bytes. The key is fixed at construction. encrypt
 * and decrypt take the IV from the first 8 bytes of that key, while the WithIv variants take it
 * from bytes the caller passes, so data must be decrypted with the same pairing it was encrypted
 * with. Construction failures are only printed, which leaves the key null and makes later calls
 * throw NullPointerException.
 */
package belvivik;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDesCipher {

	private SecretKey secretKey;

	private String transformation = "DESede/CBC/PKCS7Padding";
	/**
	 * Charset for string conversions; setEncoding affects later encryptString and decryptToString
	 * calls but not a key that is already built.
	 */
	private String encoding = "utf-8";

	private KeySpec keySpec;
	private SecretKeyFactory keyFactory;

	/**
	 * The random key can only be shared through getKeyBytes, which lets another party decrypt.
	 */
	public TripleDesCipher() {
		try {
			secretKey = KeyGenerator.getInstance("DESede").generateKey();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	public TripleDesCipher(String keyString) {
		try {
			// Field initializers run before this body, so the key string is always converted as
			// UTF-8 here.
			initKey(keyString.getBytes(encoding));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public TripleDesCipher(byte[] key) {
		initKey(key);
	}

	private void initKey(byte[] key) {
		try {
			keyFactory = SecretKeyFactory.getInstance("DESede");
			keySpec = new DESedeKeySpec(padKey(key));
			secretKey = keyFactory.generateSecret(keySpec);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys shorter than 24 bytes are filled with zeros at the end up to 24, e.g. a 16-byte key
	 * gains 8 zero bytes; longer keys pass unchanged and DESedeKeySpec uses their first 24.
	 */
	private byte[] padKey(byte[] data) {
		int len = data.length;

		if (data.length < 24) {
			byte[] newData = new byte[24];

			byte[] paddingData = new byte[24 - len];
			for (int i = 0; i < 24-len; i++) {
				paddingData[i] = 0;
			}

			System.arraycopy(data, 0, newData, 0, len);
			System.arraycopy(paddingData, 0, newData, len, 24 - len);

			data = newData;
		}
		return data;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException when the key has fewer than 8 bytes.
	 */
	private static IvParameterSpec makeIv(byte[] key) {
		byte[] iv = new byte[8];
		System.arraycopy(key, 0, iv, 0, 8);
		return new IvParameterSpec(iv);
	}

	public byte[] getKeyBytes() {
		return secretKey.getEncoded();
	}

	public byte[] encryptString(String source) throws InvalidKeyException,
			NoSuchPaddingException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, Exception {

		return encrypt(source.getBytes(encoding));
	}

	public byte[] encrypt(byte[] source) throws NoSuchPaddingException,
			NoSuchAlgorithmException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException, Exception {

		IvParameterSpec ivp = makeIv(secretKey.getEncoded());

		Cipher c = Cipher.getInstance(transformation);
		c.init(Cipher.ENCRYPT_MODE, secretKey, ivp);
		return c.doFinal(source);
	}

	/**
	 * The key argument only sets the IV; encryption always uses secretKey.
	 */
	public byte[] encryptWithIv(byte[] key, byte[] source) throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		IvParameterSpec ivp = makeIv(key);

		Cipher c = Cipher.getInstance(transformation);
		c.init(Cipher.ENCRYPT_MODE, secretKey, ivp);
		return c.doFinal(source);
	}

	/**
	 * Decrypts len bytes starting at offset, with the IV taken from key.
	 */
	public byte[] decryptWithIv(byte[] key, byte[] source, int offset, int len) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		IvParameterSpec ivp = makeIv(key);

		Cipher c = Cipher.getInstance(transformation);
		c.init(Cipher.DECRYPT_MODE, secretKey, ivp);
		return c.doFinal(source, offset, len);
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public byte[] decrypt(byte[] src) throws Exception{
		IvParameterSpec ivp = makeIv(secretKey.getEncoded());

		Cipher c = Cipher.getInstance(transformation);

		c.init(Cipher.DECRYPT_MODE, secretKey, ivp);

		return c.doFinal(src);
	}

	public String decryptToString(byte[] src) throws Exception{
		byte[] result = decrypt(src);
		return new String(result, encoding);
	}
}
