package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A PDF name.
 */
public class PdfName extends PdfValue {

	private final String name;

	/** @param name The name as written, with a leading slash. */
	public PdfName(String name) {
		this.name = name.startsWith("/") ? name.substring(1) : name;
	}

	/** @return The name without the slash. */
	public String getName() {
		return name;
	}

	@Override
	public boolean matches(String bareName) {
		return name.equals(bareName);
	}

	@Override
	void write(OutputStream out, Encryption enc, int objNum, int genNum) throws IOException {
		out.write(toPdf(name).getBytes(StandardCharsets.ISO_8859_1));
	}

	/** @return The name in PDF syntax: slash and #xx escapes. */
	static String toPdf(String name) {
		StringBuilder sb = new StringBuilder("/");
		for (byte b : name.getBytes(StandardCharsets.ISO_8859_1)) {
			int c = b & 0xFF;
			if (c < 0x21 || c > 0x7E || c == '#' || PdfWhitespace.isDelimiter(c)) sb.append('#').append(String.format("%02X", c));
			else sb.append((char) c);
		}
		return sb.toString();
	}

	/** @return The bare name. */
	@Override
	public String toString() {
		return name;
	}
}
