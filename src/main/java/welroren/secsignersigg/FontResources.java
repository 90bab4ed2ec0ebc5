package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Font files and metrics for the signature appearance. Font files are read from the class path
 * (<code>/fonts/&lt;name&gt;</code>, ToUnicode maps from <code>/fonts/&lt;name&gt;.cmap</code>); none is shipped,
 * so both lookups answer <code>null</code> unless a font is added.
 */
final class FontResources {

	/** Times-Roman widths (core 14 metrics) for WinAnsi codes 32..252. */
	static final int[] TIMES_NEW_ROMAN_WIDTHS = {
		250, 333, 408, 500, 500, 833, 778, 180, 333, 333, 500, 564, 250, 333, 250, 278,
		500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 278, 278, 564, 564, 564, 444,
		921, 722, 667, 667, 722, 611, 556, 722, 722, 333, 389, 722, 611, 889, 722, 722,
		556, 722, 667, 556, 611, 722, 722, 944, 722, 722, 611, 333, 278, 333, 469, 500,
		333, 444, 500, 444, 500, 444, 333, 500, 500, 278, 278, 500, 278, 778, 500, 500,
		500, 500, 333, 389, 278, 500, 500, 722, 500, 500, 444, 480, 200, 480, 541, 350,
		500, 350, 333, 500, 444, 1000, 500, 500, 333, 1000, 556, 333, 889, 350, 611, 350,
		350, 333, 333, 444, 444, 350, 500, 1000, 333, 980, 389, 333, 722, 350, 444, 722,
		250, 333, 500, 500, 500, 500, 200, 500, 333, 760, 276, 500, 564, 333, 760, 333,
		400, 564, 300, 300, 333, 500, 453, 250, 333, 300, 310, 500, 750, 750, 750, 444,
		722, 722, 722, 722, 722, 722, 889, 667, 611, 611, 611, 611, 333, 333, 333, 333,
		722, 722, 722, 722, 722, 722, 722, 564, 722, 722, 722, 722, 722, 722, 556, 500,
		444, 444, 444, 444, 444, 444, 667, 444, 444, 444, 444, 444, 278, 278, 278, 278,
		500, 500, 500, 500, 500, 500, 500, 564, 500, 500, 500, 500, 500 };

	/** Widths for codes 0..102 of the handwriting font; its metrics come with the font file, which is not shipped. */
	static final int[] HOUSE_SCRIPT_WIDTHS = new int[103];

	static {
		Arrays.fill(HOUSE_SCRIPT_WIDTHS, 500);
	}

	private FontResources() {
	}

	static byte[] getFontFile(String name) {
		return read("/fonts/" + name);
	}

	static byte[] getToUnicode(String name) {
		return read("/fonts/" + name + ".cmap");
	}

	private static byte[] read(String resource) {
		try (InputStream in = FontResources.class.getResourceAsStream(resource)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}
}
