package welroren.secsignerext;

import java.util.HexFormat;

/**
 * Hex text of byte arrays: two upper-case digits per byte. A null array gives "null".
 */
public class HexUtil {

	private static final HexFormat HEX = HexFormat.of().withUpperCase();

	public static String toHex(byte[] bytes) {
		return bytes == null ? "null" : HEX.formatHex(bytes);
	}

	public static String toHexString(byte[] bytes) {
		return toHex(bytes);
	}

	public static String encode(byte[] bytes) {
		return toHex(bytes);
	}

	/**
	 * The bytes separated by the given char, e.g. "AA BB CC".
	 */
	public static String toSeparatedHex(byte[] bytes, char separator) {
		return bytes == null ? "null" : HexFormat.ofDelimiter(String.valueOf(separator)).withUpperCase().formatHex(bytes);
	}
}
