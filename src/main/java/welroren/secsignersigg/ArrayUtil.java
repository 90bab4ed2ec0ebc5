package welroren.secsignersigg;

import java.util.Arrays;

/**
 * Byte array search and small formatting helpers.
 */
final class ArrayUtil {

	private ArrayUtil() {
	}

	/** First index of pattern in data, or -1. */
	static int indexOf(byte[] pattern, byte[] data) {
		return indexOfInRange(pattern, data, 0, data.length);
	}

	/** First index of pattern in data at or after from, or -1. */
	static int indexOfFrom(byte[] pattern, byte[] data, int from) {
		return indexOfInRange(pattern, data, from, data.length);
	}

	/** First index of pattern starting in [from, to) of data, or -1. */
	static int indexOfInRange(byte[] pattern, byte[] data, int from, int to) {
		int last = Math.min(to, data.length - pattern.length + 1);
		for (int i = Math.max(0, from); i < last; i++) {
			if (startsWithAt(data, i, pattern)) return i;
		}
		return -1;
	}

	/** Last index of pattern in data, or -1. */
	static int lastIndexOf(byte[] pattern, byte[] data) {
		for (int i = data.length - pattern.length; i >= 0; i--) {
			if (startsWithAt(data, i, pattern)) return i;
		}
		return -1;
	}

	/** True if data holds prefix at pos; false if pos is out of range. */
	static boolean startsWithAt(byte[] data, int pos, byte[] prefix) {
		if (pos < 0 || pos + prefix.length > data.length) return false;
		for (int i = 0; i < prefix.length; i++) {
			if (data[pos + i] != prefix[i]) return false;
		}
		return true;
	}

	/** Big-endian unsigned integer of width bytes. */
	static int readInt(byte[] data, int offset, int width) {
		int v = 0;
		for (int i = 0; i < width; i++) v = (v << 8) | (data[offset + i] & 0xff);
		return v;
	}

	/** Four bytes big-endian. */
	static byte[] intToBytes(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	/** Left-pads with zeros or drops leading bytes to the given length. */
	static byte[] fitToLength(byte[] data, int length) {
		byte[] r = new byte[length];
		int n = Math.min(length, data.length);
		System.arraycopy(data, data.length - n, r, length - n, n);
		return r;
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	static int lengthOf(Object[] array) {
		return array == null ? 0 : array.length;
	}

	static String intsToString(int[] values) {
		return values == null ? "null" : Arrays.toString(values);
	}

	static String floatsToString(float[] values) {
		return values == null ? "null" : Arrays.toString(values);
	}

	static String objectsToString(Object[] values) {
		return values == null ? "null" : Arrays.toString(values);
	}
}
