/*
 * Builds one flat JSON object string from a map in the map's iteration order, choosing how to
 * write each value by its type and escaping every key and string through quote.
 */
package welroren.secsignersigg;

import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Map;

/**
 * Writes a flat JSON object: numbers as they are, dates as ISO-8601 UTC text, everything else as
 * a string.
 */
public class JsonWriter {

	public static String toJson(Map<String, Object> fields) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			// Any content past the opening brace means a field was already written, so a comma
			// separates the next one.
			if (sb.length() > 1) {
				sb.append(',');
			}
			quote(sb, field.getKey());
			sb.append(':');
			Object value = field.getValue();
			if (value == null) {
				sb.append("null");
			} else if (value instanceof Number) {
				sb.append(value);
			} else if (value instanceof Date) {
				quote(sb, DateTimeFormatter.ISO_INSTANT.format(((Date) value).toInstant()));
			} else {
				quote(sb, value.toString());
			}
		}
		return sb.append('}').toString();
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}
}
