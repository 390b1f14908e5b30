/*
 * Static helpers that convert ints, shorts and floats to and from byte arrays in either byte
 * order, plus a few string and printing helpers. The decoders read the first 2 or 4 bytes of their
 * array, ignore any further bytes and throw ArrayIndexOutOfBoundsException on shorter input. The
 * swap methods pair a little-endian encoder with a big-endian decoder, which reverses the byte
 * order.
 */
package belvivik;

public class ByteUtils {
	public static String bytesToString(byte[] bytes) {
		StringBuffer sb = new StringBuffer("");

		for (byte bt : bytes) {
			// Masking drops sign extension, so each byte becomes a char from 0 to 255; e.g. 0xE9
			// gives U+00E9 rather than U+FFE9.
			sb.append((char) (0x00FF & bt));
		}

		return sb.toString();
	}

	public static byte[] floatToLittleEndianBytes(float data) {
		return intToLittleEndianBytes(Float.floatToRawIntBits(data));
	}

	public static byte[] intToLittleEndianBytes(int data) {
		byte[] result = new byte[4];

		result[0] = (byte) ((data) & 0xFF);
		result[1] = (byte) ((data >> 8) & 0xFF);
		result[2] = (byte) ((data >> 16) & 0xFF);
		result[3] = (byte) ((data >> 24) & 0xFF);

		return result;
	}

	/**
	 * Adds each unsigned byte and multiplies by 256, so {1,2,3,4} gives 0x01020304; int overflow
	 * wraps, so {0xFF,0xFF,0xFF,0xFF} gives -1, as two's complement would.
	 */
	public static int bytesToIntBigEndian(byte[] src) {
	  int value=0;
	  for(int i=0; i<3; i++){
	    // Negative bytes are raised by 256 to their unsigned value, 128 to 255.
	    if (src[i] >= 0) {
	    	value += src[i];
	    } else {
	    	value += 256 + src[i];
	    }
	    value *= 256;
	  }
	  if(src[3] >= 0) {
	    value += src[3];
	  } else {
	    value += 256 + src[3];
	  }
	  return value;
	}

	public static byte[] stringToBytes(String src) {
		return src.getBytes();
	}

	public static byte[] padStringToBytes(String src, int len) {
		// Appends spaces until the platform-default encoding is at least len bytes; longer strings
		// are returned whole, never truncated.
		while (src.getBytes().length < len) {
			src += " ";
		}
		return src.getBytes();
	}

	public static byte[] shortToLittleEndianBytes(short data) {
		byte[] result = new byte[2];

		result[0] = (byte) ((data) & 0xFF);
		result[1] = (byte) ((data >> 8) & 0xFF);

		return result;
	}

	public static byte[] floatToBigEndianBytes(float data) {
		return intToBigEndianBytes(Float.floatToRawIntBits(data));
	}

	public static byte[] intToBigEndianBytes(int data) {
		byte[] result = new byte[4];

		result[3] = (byte) ((data) & 0xFF);
		result[2] = (byte) ((data >> 8) & 0xFF);
		result[1] = (byte) ((data >> 16) & 0xFF);
		result[0] = (byte) ((data >> 24) & 0xFF);

		return result;
	}

	public static byte[] shortToBigEndianBytes(short data) {
		byte[] result = new byte[2];

		result[1] = (byte) ((data) & 0xFF);
		result[0] = (byte) ((data >> 8) & 0xFF);

		return result;
	}

	public static float swapFloatEndianness(float data) {
		byte[] bytes = floatToLittleEndianBytes(data);
		return bytesToFloatBigEndian(bytes);
	}

	/**
	 * Reverses the four bytes, e.g. 0x01020304 becomes 0x04030201.
	 */
	public static int swapIntEndianness(int data) {
		byte[] bytes = intToLittleEndianBytes(data);
		return bytesToIntBigEndian(bytes);
	}

	/**
	 * Same accumulation as bytesToIntBigEndian but reads index 3 down to 0, so byte 0 is the least
	 * significant.
	 */
	public static int bytesToIntLittleEndian(byte[] src) {
		int value = 0;
	  	for (int i=0; i<3; i++) {
	  		if (src[3-i] >= 0) {
	  			value += src[3-i];
	  		} else {
	    		value += 256 + src[3-i];
	    	}
	  		value *= 256;
	  	}
	  	if (src[0] >= 0) {
	  		value +=src[0];
	  	} else {
	  		value += 256 + src[0];
	  	}
	  	return value;
	}

	public static short swapShortEndianness(short data) {
		byte[] bytes = shortToLittleEndianBytes(data);
		return bytesToShortBigEndian(bytes);
	}

	/**
	 * The sum can reach 65535 and the cast wraps it, e.g. {0xFF,0xFE} gives 65534, returned as -2.
	 */
	public static short bytesToShortBigEndian(byte[] src) {
		int value = 0;

	  	if (src[0] >= 0) {
	  		value +=src[0];
	    } else {
	    	value += 256 + src[0];
	    }

	   	value *= 256;

	   	if (src[1] >= 0) {
	   		value += src[1];
	   	} else {
	   		value += 256 + src[1];
	   	}
	   	return (short) value;
	}

	/**
	 * Gives the same bytes as intToBigEndianBytes: the top mask is a negative int and the shift
	 * sign-fills, but the byte cast keeps only the low 8 bits.
	 */
	public static byte[] intToBigEndianBytesMasked(int data) {
		byte[] result = new byte[4];

		result[3] = (byte) (data & 0xFF);
		result[2] = (byte) ((data & 0xFF00) >> 8);
		result[1] = (byte) ((data & 0xFF0000) >> 16);
		result[0] = (byte) ((data & 0xFF000000) >> 24);

		return result;
	}

	public static short bytesToShortLittleEndian(byte[] src) {
		int value = 0;

	  	if (src[1] >= 0) {
	  		value += src[1];
	    } else {
	    	value += 256 + src[1];
	    }

	  	value *= 256;

	  	if (src[0] >= 0) {
	  		value += src[0];
	  	} else {
	    	value += 256 + src[0];
	    }
	  	return (short) value;
	}

	/**
	 * Packs the bytes into the raw IEEE 754 bit pattern with byte 0 highest, then reinterprets
	 * those bits as a float.
	 */
	public static float bytesToFloatBigEndian(byte[] bytes) {
		int number = 0;
		Float result = new Float(0.0);

		number = bytes[0] & 0xFF;
		number <<= 8;
		number |= bytes[1] & 0xFF;
		number <<= 8;
		number |= bytes[2] & 0xFF;
		number <<= 8;
		number |= bytes[3] & 0xFF;

		result = Float.intBitsToFloat(number);

		return result;
	}

	public static float bytesToFloatLittleEndian(byte[] bytes) {
		int number = 0;
		Float result = new Float(0.0);

		number = bytes[3] & 0xFF;
		number <<= 8;
		number |= bytes[2] & 0xFF;
		number <<= 8;
		number |= bytes[1] & 0xFF;
		number <<= 8;
		number |= bytes[0] & 0xFF;
		result = Float.intBitsToFloat(number);

		return result;
	}

	/**
	 * Returns a new reversed copy and leaves the input unchanged.
	 */
	public static byte[] reverseBytes(byte [] data) {
		byte []ret = null;

		int len = data.length;
		ret = new byte[len];
		for (int i = 0; i < len; i++){
			ret[len-i-1] = data[i];
		}
		return ret;
	}

	/**
	 * Prints signed values, so 0xFF appears as -1.
	 */
	public static void printBytes(byte[] bytes) {
		int len = bytes.length;
		for (int i = 0; i < len; i++) {
			System.out.print(bytes[i] + " ");
		}
		System.out.println("");
	}

	public static void concatenateBytesString(byte[] bytes) {
		int len = bytes.length;
		String result = "";
		for (int i = 0; i < len; i++) {
			result += bytes + " ";
		}
	}
}
