/*
 * Wraps a PDF boolean, which is written as the bare keyword true or false.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A PDF boolean.
 */
public class PdfBoolean extends PdfValue {

	private final boolean value;

	PdfBoolean(boolean value) {
		this.value = value;
	}

	public boolean booleanValue() {
		return value;
	}

	@Override
	void write(OutputStream out, Encryption enc, int objNum, int genNum) throws IOException {
		// The encryption and object id parameters go unused, so the output is the same in every
		// object.
		out.write(Boolean.toString(value).getBytes(StandardCharsets.ISO_8859_1));
	}
}
