package welroren.secsignersigg;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Wraps appearance text into lines measured with the standard font (Helvetica, WinAnsiEncoding).
 */
final class TextWrapper {

	private static final Charset WIN_ANSI = Charset.forName("windows-1252");

	/** Helvetica widths (core 14 metrics) for WinAnsi codes 32..255. */
	private static final int[] WIDTHS = {
		278, 278, 355, 556, 556, 889, 667, 191, 333, 333, 389, 584, 278, 333, 278, 278,
		556, 556, 556, 556, 556, 556, 556, 556, 556, 556, 278, 278, 584, 584, 584, 556,
		1015, 667, 667, 722, 722, 667, 611, 778, 722, 278, 500, 667, 556, 833, 722, 778,
		667, 778, 722, 667, 611, 722, 667, 944, 667, 667, 611, 278, 278, 278, 469, 556,
		333, 556, 556, 500, 556, 556, 278, 556, 556, 222, 222, 500, 222, 833, 556, 556,
		556, 556, 333, 500, 278, 556, 500, 722, 500, 500, 500, 334, 260, 334, 584, 350,
		556, 350, 222, 556, 333, 1000, 556, 556, 333, 1000, 667, 333, 1000, 350, 611, 350,
		350, 222, 222, 333, 333, 350, 556, 1000, 333, 1000, 500, 333, 944, 350, 500, 667,
		278, 333, 556, 556, 556, 556, 260, 556, 333, 737, 370, 556, 584, 333, 737, 333,
		400, 584, 333, 333, 333, 556, 537, 278, 333, 333, 365, 556, 834, 834, 834, 611,
		667, 667, 667, 667, 667, 667, 1000, 722, 667, 667, 667, 667, 278, 278, 278, 278,
		722, 722, 778, 778, 778, 778, 778, 584, 778, 722, 722, 722, 722, 667, 667, 611,
		556, 556, 556, 556, 556, 556, 889, 500, 556, 556, 556, 556, 278, 278, 278, 278,
		556, 556, 556, 556, 556, 556, 556, 584, 611, 556, 556, 556, 556, 500, 556, 500 };

	private TextWrapper() {
	}

	/** Text width at the given font size. */
	private static float width(String text, float fontSize) {
		int w = 0;
		for (byte b : text.getBytes(WIN_ANSI)) {
			int c = b & 0xff;
			w += c < 32 ? 0 : WIDTHS[c - 32];
		}
		return w * fontSize / 1000f;
	}

	/**
	 * Break text at spaces and line feeds into lines not wider than width; a word wider than a line stands alone.
	 * @return The lines.
	 */
	static List<String> wrapLines(String text, int width, float fontSize, boolean topAligned) {
		List<String> lines = new ArrayList<>();
		if (text == null) return lines;
		for (String paragraph : text.split("\n")) {
			String line = null;
			for (String word : paragraph.split(" ")) {
				String candidate = line == null ? word : line + " " + word;
				if (line == null || width(candidate, fontSize) <= width) line = candidate;
				else {
					lines.add(line);
					line = word;
				}
			}
			lines.add(line);
		}
		return lines;
	}

	static float getLineHeight(float fontSize, String text, boolean topAligned) {
		return fontSize;
	}

	static void appendLines(String text, int width, float size, String fontName, boolean topAligned, EmbeddedFont font, LinkedList<TextLine> lines) {
		for (String line : wrapLines(text, width, size, topAligned)) lines.add(new TextLine(line, fontName, size, font));
	}

	static void appendPlainLines(String text, int width, float size, String fontName, boolean topAligned, LinkedList<TextLine> lines) {
		appendLines(text, width, size, fontName, topAligned, null, lines);
	}

	/**
	 * Hex codes of the text in the font: WinAnsi for the standard font, else the codes of the embedded font.
	 */
	static String encodeText(String text, EmbeddedFont font) {
		StringBuilder hex = new StringBuilder();
		if (font == null) {
			for (byte b : text.getBytes(WIN_ANSI)) hex.append(String.format("%02X", b & 0xff));
		} else {
			for (char c : text.toCharArray()) {
				int code = font.getCode(c);
				if (code >= 0) hex.append(String.format("%02X", code & 0xff));
			}
		}
		return hex.toString();
	}
}
