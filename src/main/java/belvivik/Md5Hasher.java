/*
 * Computes the MD5 digest of the byte array given at construction and renders it as lowercase hex,
 * 32 characters for the 16-byte digest. md5Hex logs a failure and returns null.
 */
package belvivik;

import java.security.MessageDigest;

public class Md5Hasher {
  private byte[] input;

  public Md5Hasher(byte[] bs) {
    input = bs;
  }

  
  
  private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
      'e', 'f' };

  private static String TAG = Md5Hasher.class.getSimpleName();

  /**
   * Emits two characters per byte, high nibble first, e.g. 0x3C gives '3','c'. Masking with 0xF0
   * before the unsigned shift keeps negative bytes in range, so -1 (0xFF) indexes 15.
   */
  protected static char[] toHex(byte[] data, char hextable[]) {
    int l = data.length;

    char[] out = new char[l << 1];

    // two characters form the hex value.
    for (int i = 0, j = 0; i < l; i++) {
      out[j++] = hextable[(0xF0 & data[i]) >>> 4];
      out[j++] = hextable[0x0F & data[i]];
    }

    return out;
  }

  public String md5Hex() {
    String res = null;
    try {
      MessageDigest messagedigest = MessageDigest.getInstance("MD5");
      messagedigest.update(input, 0, input.length);
      byte digest[] = messagedigest.digest();
      res = new String(toHex(digest, HEX_DIGITS));
    } catch (Exception e) {
      AnalyticsManager.logVerbose(TAG, e.toString());
    }

    return res;
  }
}
