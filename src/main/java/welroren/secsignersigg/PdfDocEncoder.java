/*
 * Encodes each char to one PDFDocEncoding byte, using a map built once by inverting the
 * pdfToUnicode table that the decoder also reads.
 */
package welroren.secsignersigg;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.util.HashMap;

/**
 * Encodes to PDFDocEncoding with the reverse of PdfDocEncodingCharset.pdfToUnicode.
 */
public class PdfDocEncoder extends CharsetEncoder {

	private static final HashMap<Character, Byte> unicodeToPdf = new HashMap<>();

	static {
		for (int i = 0; i < 256; i++) {
			char c = PdfDocEncodingCharset.pdfToUnicode[i];
			// Table slots holding 0xFFFD are skipped, so that char never encodes; if two bytes map
			// to one char, the higher byte wins because later puts overwrite.
			if (c != 0xFFFD) {
				unicodeToPdf.put(Character.valueOf(c), Byte.valueOf((byte) i));
			}
		}
	}

	public PdfDocEncoder(Charset cs) {
		super(cs, 1f, 1f);
	}

	@Override
	protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
		while (in.hasRemaining()) {
			if (!out.hasRemaining()) {
				return CoderResult.OVERFLOW;
			}
			// The char is peeked, not consumed, so an unmappable char stays in the buffer.
			Byte b = unicodeToPdf.get(Character.valueOf(in.get(in.position())));
			if (b == null) {
				return CoderResult.unmappableForLength(1);
			}
			in.get();
			out.put(b.byteValue());
		}
		return CoderResult.UNDERFLOW;
	}
}
