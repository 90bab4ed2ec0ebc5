/*
 * A CharsetDecoder that turns each byte into one char through the shared pdfToUnicode table, one
 * char per byte.
 */
package welroren.secsignersigg;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

/**
 * Decodes PDFDocEncoding through PdfDocEncodingCharset.pdfToUnicode; bytes mapped to 0xFFFD are
 * unmappable.
 */
public class PdfDocDecoder extends CharsetDecoder {

	public PdfDocDecoder(Charset cs) {
		super(cs, 1f, 1f);
	}

	@Override
	protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
		while (in.hasRemaining()) {
			if (!out.hasRemaining()) {
				return CoderResult.OVERFLOW;
			}
			// The byte is only peeked, so on an unmappable result the buffer still points at it
			// for the caller's error handling.
			char c = PdfDocEncodingCharset.pdfToUnicode[in.get(in.position()) & 0xFF];
			if (c == 0xFFFD) {
				return CoderResult.unmappableForLength(1);
			}
			in.get();
			out.put(c);
		}
		return CoderResult.UNDERFLOW;
	}
}
