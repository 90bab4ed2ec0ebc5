/*
 * Turns text into string bytes and back, and writes them as a PDF literal string. encode picks
 * PDFDocEncoding when every character fits, else UTF-16BE behind the FE FF mark; getText reverses
 * this by checking for that mark, then a UTF-8 mark, before falling back to PDFDocEncoding.
 * matches and startsWith compare decoded text, not raw bytes.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A PDF literal string holding text: PDFDocEncoding, or UTF-16BE with byte order mark.
 */
public class PdfTextString extends PdfString {

	private static final PdfDocEncodingCharset PDF_DOC_ENCODING = new PdfDocEncodingCharset();

	public PdfTextString(String text) {
		super(encode(text));
	}

	public PdfTextString(byte[] bytes) {
		super(bytes);
	}

	private static byte[] encode(String text) {
		CharsetEncoder encoder = PDF_DOC_ENCODING.newEncoder();
		// Text that does not fit takes the UTF-16 path, e.g. three UTF-16 units become 2 mark
		// bytes plus 6, so 8 bytes.
		if (encoder.canEncode(text)) return text.getBytes(PDF_DOC_ENCODING);
		byte[] utf16 = text.getBytes(StandardCharsets.UTF_16BE);
		byte[] b = new byte[utf16.length + 2];
		b[0] = (byte) 0xFE;
		b[1] = (byte) 0xFF;
		System.arraycopy(utf16, 0, b, 2, utf16.length);
		return b;
	}

	public String getText() {
		if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF)
			return new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16BE);
		if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF)
			return new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8);
		return new String(bytes, PDF_DOC_ENCODING);
	}

	@Override
	public boolean matches(String text) {
		return getText().equals(text);
	}

	@Override
	public boolean startsWith(String prefix) {
		return getText().startsWith(prefix);
	}

	/** Written as a literal string; parentheses, backslash and control bytes are escaped. */
	@Override
	void writeBytes(OutputStream out, byte[] b) throws IOException {
		out.write('(');
		for (byte x : b) {
			int c = x & 0xFF;
			// Only parentheses and backslash get a backslash; bytes below 0x20 become three-digit
			// octal, e.g. 0x0A written as \012, and bytes from 0x80 up pass as they are.
			if (c == '(' || c == ')' || c == '\\') {
				out.write('\\');
				out.write(c);
			}
			else if (c < 0x20) out.write(String.format("\\%03o", c).getBytes(StandardCharsets.ISO_8859_1));
			else out.write(c);
		}
		out.write(')');
	}
}
