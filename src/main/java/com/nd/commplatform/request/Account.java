package com.nd.commplatform.request;

import belvivik.TripleDesCipher;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds an account name and sign. The JSON form stores both fields encrypted with TripleDesCipher and
 * Base64-encoded.
 */
public class Account {
	private static final String cryptKey = "CRYPT_KEY_PLACEHOLDER";
	
	private String name;
	private String sign;

	public Account(String name, String sign) {
		this.name = name;
		this.sign = sign;
	}

	/**
	 * Create a account from json data.
	 * @param data json account data.
	 */
	public Account(JSONObject data) {
		// A missing field, or one that fails to decode or decrypt, becomes "" instead of throwing.
		name = decrypt(data.optString("name", ""));
		sign = decrypt(data.optString("sign", ""));
	}

	/**
	 * Encrypt the input string.
	 * 
	 * @param str
	 *            Input string.
	 * @return Encrypted string.
	 */
	private static String encrypt(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}

		String encryptStr = "";
		TripleDesCipher rsa = new TripleDesCipher(cryptKey);
		try {
			byte[] encryptData = rsa.encrypt(str.getBytes());
			encryptStr = Base64Util.encode(encryptData);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptStr;
	}

	/**
	 * Decrypt the input string.
	 * 
	 * @param str
	 *            Input string.
	 * @return Decrypted string.
	 */
	private static String decrypt(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}

		String data = "";
		TripleDesCipher rsa = new TripleDesCipher(cryptKey);
		try {
			byte[] encryptData = Base64Util.decode(str);
			data = new String(rsa.decrypt(encryptData));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Check the account name.
	 * 
	 * @param accountName
	 *            Name to be checked.
	 * @return This account if the name matches, otherwise null.
	 */
	public Account verifyName(String accountName) {
		if (!name.equals(accountName)) {
			return null;
		}
		return this;
	}

	/**
	 * Account information to JSONObject.
	 * 
	 * @return JSONObject of this class.
	 * @throws JSONException
	 *             JSONException
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject account = new JSONObject();
		account.put("name", encrypt(name));
		account.put("sign", encrypt(sign));
		return account;
	}

	/**
	 * Retrieve account name.
	 * 
	 * @return Name of this account.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Change account name.
	 * 
	 * @param name
	 *            New name to be set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Retrieve account sign.
	 * 
	 * @return Sign of this account.
	 */
	public String getSign() {
		return sign;
	}

	/**
	 * Change account sign.
	 * 
	 * @param sign
	 *            New sign to be set.
	 */
	public void setSign(String sign) {
		this.sign = sign;
	}
	
	/**
	 * The output contains the name and sign exactly as held in memory.
	 */
	public String toString() {
		return "Account [mName=" + name + ", mSign=" + sign + "]";
	}
}
