package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;

/**
 * Key words searched for when reading a PDF document.
 */
interface PdfReadable {

	byte[] LINEARIZED_MARKER = "/Linearized".getBytes(StandardCharsets.ISO_8859_1);
	byte[] STARTXREF_KEYWORD = "startxref".getBytes(StandardCharsets.ISO_8859_1);
	byte[] TRAILER_KEYWORD = "trailer".getBytes(StandardCharsets.ISO_8859_1);
	/** The key of a signature's byte range; the writer puts the array right behind it. */
	byte[] BYTE_RANGE_KEYWORD = "/ByteRange".getBytes(StandardCharsets.ISO_8859_1);
}
