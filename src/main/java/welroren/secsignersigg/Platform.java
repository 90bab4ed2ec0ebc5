package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Small platform and text helpers.
 */
public class Platform {

	public static String getLineSeparator() {
		return System.lineSeparator();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * Replaces every occurrence of target, taken literally.
	 */
	public static String replace(String s, String target, String replacement) {
		return s.replace(target, replacement);
	}

	/**
	 * Splits at any of the separators; empty parts are dropped.
	 */
	public static String[] split(String s, char[] separators) {
		StringTokenizer tokens = new StringTokenizer(s, new String(separators));
		ArrayList<String> parts = new ArrayList<>();
		while (tokens.hasMoreTokens()) {
			parts.add(tokens.nextToken());
		}
		return parts.toArray(new String[0]);
	}
}
