package welroren.secsignerext;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Comparison of distinguished name texts, and small byte tools.
 */
public class DnComparator {

	/**
	 * Compares two texts; null sorts first.
	 */
	public static int compare(String a, String b, boolean ignoreCase) {
		if (a == null || b == null) {
			return a == b ? 0 : (a == null ? -1 : 1);
		}
		return ignoreCase ? a.compareToIgnoreCase(b) : a.compareTo(b);
	}

	public static boolean bytesEqual(byte[] a, byte[] b) {
		return a == b || (a != null && b != null && MessageDigest.isEqual(a, b));
	}

	/**
	 * The int as 4 bytes, big-endian.
	 */
	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static byte[] toOctets(int value) {
		return intToBytes(value);
	}

	/**
	 * The leftmost len bytes (all bytes if there are not more).
	 */
	public static byte[] truncate(byte[] bytes, int len) {
		return bytes.length <= len ? bytes : Arrays.copyOf(bytes, len);
	}

	/**
	 * Byte-wise XOR of two arrays of the same length.
	 */
	public static byte[] xor(byte[] a, byte[] b) {
		byte[] result = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			result[i] = (byte) (a[i] ^ b[i]);
		}
		return result;
	}
}
