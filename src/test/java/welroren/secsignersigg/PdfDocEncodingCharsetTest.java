/*
 * Tests PdfDocEncodingCharset: a round trip of text that mixes ASCII with characters mapped into
 * the upper half of the table, and what the encoder and decoder do with characters and bytes the
 * table has no entry for.
 */
package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

class PdfDocEncodingCharsetTest {

	private final Charset pdfDoc = new PdfDocEncodingCharset();

	@Test
	void roundTrip() throws Exception {
		// Bullet, euro sign, Ł, š, the fi ligature, ä and ÿ go to 0x80, 0xA0, 0x95, 0x9D, 0x93,
		// 0xE4 and 0xFF, as the expected array shows.
		String text = "Sig \u2022 \u20AC5 \u0141\u0161 \uFB01 \u00E4\u00FF";
		byte[] bytes = text.getBytes(pdfDoc);
		assertArrayEquals(new byte[] { 'S', 'i', 'g', ' ', (byte) 0x80, ' ', (byte) 0xA0, '5', ' ', (byte) 0x95,
				(byte) 0x9D, ' ', (byte) 0x93, ' ', (byte) 0xE4, (byte) 0xFF }, bytes);
		assertEquals(text, pdfDoc.newDecoder().decode(ByteBuffer.wrap(bytes)).toString());
	}

	@Test
	void unmappable() {
		// A character outside the table: the encoder reports it, String.getBytes replaces it.
		assertThrows(CharacterCodingException.class, () -> pdfDoc.newEncoder().encode(CharBuffer.wrap("a\u4E00")));
		assertArrayEquals(new byte[] { 'a', '?' }, "a\u4E00".getBytes(pdfDoc));
		// The gaps of the table (0x7F, 0x9F, 0xAD) do not decode.
		assertThrows(CharacterCodingException.class,
				() -> pdfDoc.newDecoder().decode(ByteBuffer.wrap(new byte[] { 'a', (byte) 0xAD })));
		// Through new String, the gap byte 0x9F is replaced by U+FFFD instead of causing an
		// exception.
		assertEquals("a\uFFFD", new String(new byte[] { 'a', (byte) 0x9F }, pdfDoc));
	}
}
