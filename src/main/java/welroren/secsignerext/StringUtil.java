/*
 * Joins the strings in iteration order with the separator between each pair, via String.join.
 */
package welroren.secsignerext;

import java.util.Collection;

public class StringUtil {

	public static String join(Collection<String> values, String separator) {
		return String.join(separator, values);
	}
}
