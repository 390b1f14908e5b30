/*
 * Builds a request packet: a fixed 64-byte header, followed by a body if there is one, with the
 * body passed through encrypt according to the mode. The write helpers put each header field at a
 * fixed offset in one shared buffer, and buildPacketWithToken calls them in order; the random
 * index it writes picks which four token characters are copied in. The params and body builders
 * first encode the body, turn it into a token string with CodecUtil, build the header from that
 * token and then append the encoded body.
 */
package com.nd.commplatform.request;

import android.content.Context;

import belvivik.ByteUtils;
import belvivik.TripleDesCipher;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPacker {
	private static final int LEN_HEADER = 64;
	private static final int OFS_VERSION = 32;
	private static final int OFS_FLAG = 34;
	private static final int OFS_CMDID = 35;
	private static final int OFS_RAND_IDX = 37;
	private static final int OFS_TOKEN = 38;
	private static final int LEN_TOKEN = 4;
	
	private static final int OFS_SERIAL = 42;

	/**
	 * Every build call writes into this same array and returns it as-is, so each call rewrites it,
	 * and bytes a call does not write, such as the token slot, keep their earlier values.
	 */
	private byte[] buffer = new byte[LEN_HEADER];
	private byte mode = 0;
	private short cmdId;
	private Context context;
	
	public RequestPacker(byte mode, short cmdId, Context context) {
		this.mode = mode;
		this.cmdId = cmdId;
		this.context = context;
	}

	/**
	 * A flag of -1 leaves byte 34 as it was, which is 0 for a new packer.
	 */
	private void writeFlag(byte flag) {
		if (flag != -1) {
			buffer[OFS_FLAG] = flag;
		}
	}

	/**
	 * 设置token
	 * @param token
	 * @param index 随机数
	 */
	private void writeToken(String token, int index) {
		// Copies four characters starting at the random index, so index 5 puts characters 5 to 8
		// into bytes 38 to 41; a null or too-short token leaves that slot untouched.
		if (token != null && token.length() >= index + LEN_TOKEN) {
			byte[] tokenBytes = token.substring(index, index + LEN_TOKEN).getBytes();
			System.arraycopy(tokenBytes, 0, buffer, OFS_TOKEN, LEN_TOKEN);
		}
	}

	private void writeVersion(short version) {
		byte[] versionBytes = ByteUtils.shortToBigEndianBytes(version);
		buffer[OFS_VERSION] = versionBytes[0];
		buffer[OFS_VERSION + 1] = versionBytes[1];
	}

	private int writeRandomIndex() {
		// Math.random() is below 1, so the index ranges from 0 to 28 and a token of at least 32
		// characters always fits.
		int rand = (int) (Math.random() * 29);
		buffer[OFS_RAND_IDX] = (byte) rand;
		return rand;
	}

	private void writeAction(String action) {
		if (action != null) {
			// Action bytes start at offset 0, ahead of the version at offset 32.
			byte[] bytes = action.getBytes();
			System.arraycopy(bytes, 0, buffer, 0, bytes.length);
		}
	}

	private void writeCmdId(short cmdId) {
		byte[] cmdIdByte = ByteUtils.shortToBigEndianBytes(cmdId);
		buffer[OFS_CMDID] = cmdIdByte[0];
		buffer[OFS_CMDID + 1] = cmdIdByte[1];
	}

	private byte[] toJsonBytes(HashMap<String, String> param) {
		// Null or empty params give null, as do JSON or encoding errors, so the caller sends only
		// a header.
		if (param!=null && !param.isEmpty()) {
			try {
				JSONObject json = new JSONObject();
				Set<Entry<String, String>> entries = param.entrySet();
				for (Entry<String, String> entry : entries) {
					json.put(entry.getKey(), entry.getValue());
				}
				String jsonString = json.toString();
				if (jsonString.length() > 0) {
					return jsonString.getBytes("utf-8");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private void writeSerial(){
		// Written big-endian into bytes 42 to 45.
		int serial = SdkSettings.serial;
		
		byte[] serialBytes = ByteUtils.intToBigEndianBytes(serial);
		
		buffer[OFS_SERIAL] = serialBytes[0];
		buffer[OFS_SERIAL + 1] = serialBytes[1];
		buffer[OFS_SERIAL + 2] = serialBytes[2];
		buffer[OFS_SERIAL + 3] = serialBytes[3];
	}

	public byte[] buildPacket() {
		return buildPacketWithToken(null);
	}
	
	/**
	 * The random index must be written before the token, since it chooses which slice of the token
	 * is copied.
	 */
	public byte[] buildPacketWithToken(String token){
		writeAction(SdkSettings.action);
		writeVersion((short) 1);
		writeFlag(mode);
		writeCmdId(cmdId);
		int index = writeRandomIndex();
		writeToken(token, index);
		writeSerial();
		return buffer;
	}

	public byte[] buildPacketWithParams(HashMap<String, String> param){
		byte[] body = toJsonBytes(param);
		if (body!=null) {
			body = encrypt(body); 
		}
		byte[] header = null;
		// Only a non-empty encoded body yields a token; otherwise the header carries no token.
		if (body!=null && body.length>0) {
			String token = CodecUtil.encodeToString(body);
			header = buildPacketWithToken(token);
		} else {
			header = buildPacket();
		}
		
		if (body!=null) {
			byte[] result = new byte[header.length+body.length];
			System.arraycopy(header, 0, result, 0, header.length);
			System.arraycopy(body, 0, result, header.length, body.length);
			return result;
		} else {
			return header;
		}
	}
	
	public byte[] buildPacketWithBody(byte[] body){
		byte[] enc = encrypt(body);
		// If encrypt returns null, the packet is the header alone with no token.
		String token = enc == null ? null : CodecUtil.encodeToString(enc);
		byte[] header = buildPacketWithToken(token);
		
		if(enc!=null){
			byte[] sendBytes = new byte[header.length+enc.length];
			// copyPacket
			System.arraycopy(header, 0, sendBytes, 0, header.length);
			System.arraycopy(enc, 0, sendBytes, header.length, enc.length);
			return sendBytes;
		}else{
			return header;
		}
	}
	
	public byte[] encrypt(byte[] body){
		try {
			// Mode 0 and any mode outside 1 to 4 return the body unchanged, though every nonzero
			// mode first builds the TripleDesCipher; mode 3 applies DeviceInfo2.encrypt and then
			// the cipher.
			if (mode != 0) {
				TripleDesCipher rsaCipher = new TripleDesCipher(DeviceInfo2.getKey());
				if (mode == 1) {
					body = DeviceInfo2.encrypt(body);
				} else if (mode == 2) {
					body = rsaCipher.encrypt(body);
				} else if(mode==3) {
					byte[] newBody = DeviceInfo2.encrypt(body);
					body = rsaCipher.encrypt(newBody);
				} else if (mode == 4) {
					body = DeviceInfo2.encryptWithContext(body, context);
				}
			} 
			return body;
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
		
		return null;
	}
}
