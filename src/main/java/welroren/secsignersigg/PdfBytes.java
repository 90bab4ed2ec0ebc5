package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import welroren.secsignerext.HexUtil;

/**
 * A PDF hex string, e.g. a signature's /Contents or a file ID.
 */
public class PdfBytes extends PdfString {

	public PdfBytes(byte[] bytes) {
		super(bytes);
	}

	/** Written as one line of hex digits. */
	@Override
	void writeBytes(OutputStream out, byte[] b) throws IOException {
		out.write('<');
		out.write(HexUtil.toHex(b).getBytes(StandardCharsets.ISO_8859_1));
		out.write('>');
	}
}
