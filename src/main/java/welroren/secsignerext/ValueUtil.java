package welroren.secsignerext;

/**
 * Normalizes name values.
 */
public class ValueUtil {

	/**
	 * Trims the value and collapses each run of whitespace into one blank.
	 */
	public static String normalize(String value) {
		return value == null ? null : value.trim().replaceAll("\\s+", " ");
	}
}
