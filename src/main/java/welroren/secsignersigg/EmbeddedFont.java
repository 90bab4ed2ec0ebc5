package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An embedded font known by its ToUnicode CMap, giving the font code of each character.
 */
class EmbeddedFont {

	private static final Pattern BFCHAR = Pattern.compile("<([0-9A-Fa-f]+)>\\s*<([0-9A-Fa-f]+)>");
	private static final Pattern BFRANGE = Pattern.compile("<([0-9A-Fa-f]+)>\\s*<([0-9A-Fa-f]+)>\\s*<([0-9A-Fa-f]+)>");

	private final HashMap<Character, Integer> codes = new HashMap<>();

	EmbeddedFont(byte[] toUnicode) {
		String cmap = new String(toUnicode, StandardCharsets.ISO_8859_1);
		for (String part : cmap.split("endbf")) {
			int i = part.lastIndexOf("beginbfchar");
			int r = part.lastIndexOf("beginbfrange");
			if (r >= 0) {
				Matcher m = BFRANGE.matcher(part.substring(r));
				while (m.find()) {
					int lo = Integer.parseInt(m.group(1), 16), hi = Integer.parseInt(m.group(2), 16);
					int u = Integer.parseInt(m.group(3), 16);
					for (int c = lo; c <= hi; c++) codes.put((char) (u + c - lo), c);
				}
			} else if (i >= 0) {
				Matcher m = BFCHAR.matcher(part.substring(i));
				while (m.find()) codes.put((char) Integer.parseInt(m.group(2), 16), Integer.parseInt(m.group(1), 16));
			}
		}
	}

	/** The font code of a character, or -1 if the font has none. */
	int getCode(char c) {
		Integer code = codes.get(c);
		return code == null ? -1 : code.intValue();
	}
}
