package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;

/**
 * Key words used when writing a PDF document.
 */
interface PdfWritable {

	byte[] BYTE_RANGE_END = "]".getBytes(StandardCharsets.ISO_8859_1);
}
