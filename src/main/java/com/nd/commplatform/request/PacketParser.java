/*
 * Splits a received packet into a fixed 32-byte header and the body after it, reads the header
 * fields and checks the checksum during construction, and decodes the body only on demand. Body
 * access runs decryptBody, then getBodyString for UTF-8 text, then parseJson; getString and
 * getJsonArray parse on first use and reuse the cached object afterwards.
 */
package com.nd.commplatform.request;

import belvivik.ByteUtils;
import belvivik.TripleDesCipher;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PacketParser {
	/**
	 * Header layout: byte 0 mode, bytes 1–2 command id, bytes 3–6 sequence, byte 7 checksum
	 * offset, bytes 8–11 checksum characters.
	 */
	private byte[] header = new byte[32];
	private byte[] body = null;
	private JSONObject json = null;
	private byte mode;
	private short cmdId;
	private int sequence;
	private String message;
	private byte checksumOffset;
	private boolean valid;
	
	public PacketParser(byte[] packet) {
		parse(packet);
	}

	private void parse(byte[] packet) {
		// Null or short packets leave every field at its default, so body stays null and valid
		// stays false.
		if (packet == null || packet.length < header.length) {
			return;
		}
		// Everything after byte 32 is body; a packet of exactly 32 bytes gives an empty body.
		body = new byte[packet.length - 32];
		System.arraycopy(packet, 0, header, 0, 32);
		System.arraycopy(packet, 32, body, 0, body.length);
		readMode();
		readCmdId();
		readSequence();
		readChecksumOffset();
		verify();
	}

	private void readMode() {
		mode = header[0];
	}
	
	private void readCmdId() {
		byte[] cmdIdbyte = new byte[2];
		System.arraycopy(header, 1, cmdIdbyte, 0, 2);
		cmdId = ByteUtils.bytesToShortBigEndian(cmdIdbyte);
	}
	
	private void readSequence() {
		byte[] sequenceByte = new byte[4];
		System.arraycopy(header, 3, sequenceByte, 0, 4);

		sequence = ByteUtils.bytesToIntBigEndian(sequenceByte);
	}
	
	private void readChecksumOffset() {
		checksumOffset = header[7];
	}

	private void verify() {
		if (body == null || body.length == 0) {
			valid = true;
		}
		String checksum = computeChecksum();
		// Header bytes 8–11 hold the expected checksum text, which is compared ignoring case.
		byte []temp = {header[8], header[9], header[10], header[11]};
		if (new String(temp).equalsIgnoreCase(checksum)) {
			valid = true;
		}
	}
	
	private String computeChecksum() {
		byte[] newBody = CodecUtil.encode(body);
		String encoded = Base64Util.encode(newBody);
		// The checksum is four characters of the encoded body starting at checksumOffset, so
		// offset 5 gives characters 5 to 8; a negative or overrunning offset returns null, which
		// never matches.
		if (encoded == null || checksumOffset < 0
				|| checksumOffset + 4 > encoded.length()) {
			return null;
		}
		return encoded.substring(checksumOffset, checksumOffset
				+ 4);
	}

	public String getString(String key) {
		try {
			// If the body is empty or not JSON, json stays null and each later lookup decrypts and
			// parses the body again.
			if (json==null) {
				parseJson();
			}
			if (json != null && !json.isNull(key)) {
				return json.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public byte[] decryptBody() {
		if (body==null || body.length==0) {
			return body;
		}
		//解密
		if (mode!=0) {
			try {
				TripleDesCipher rsaCipher = new TripleDesCipher(DeviceInfo2.getKey());
				if (mode == 1) {
					return DeviceInfo2.decrypt(body);
				} else if (mode == 2) {
					return rsaCipher.decrypt(body);
				} else if (mode == 3) {
					// Mode 3 undoes the packer's two layers in reverse order: the TripleDesCipher
					// step first, then DeviceInfo2.
					byte[] newBody = rsaCipher.decrypt(body);
					return DeviceInfo2.decrypt(newBody);
				}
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
		}
		return body;
	}
	
	public String getBodyString() {
		String content = null;
		try {
			byte[] realBody = decryptBody();
			if (realBody!=null && realBody.length>0) {
				content = new String(realBody, "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return content;
	}
	
	public JSONArray getJsonArray(String key) {
		try {
			if (json==null) {
				parseJson();
			}
			if (json != null && !json.isNull(key)) {
				return json.getJSONArray(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject parseJson() {
		String content = getBodyString();
		if (content == null) {
			return null;
		}
		try {
			json = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public String getText(){
		String content = getBodyString();
		return content == null ? null:content;
	}
	
	/**
	 * 获取加密模式
	 * 0: 明文
	 */
	public byte getMode() {
		return mode;
	}
	
	public int getCmdId() {
		return cmdId;
	}

	public int getSequence() {
		return sequence;
	}
	public String getMessage() {
		return message;
	}
	
	public byte getChecksumOffset() {
		return checksumOffset;
	}
	
	public boolean isValid() {
		return this.valid;
	}
}
