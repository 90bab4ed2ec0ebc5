/*
 * Holds the plain bytes of a PDF string and writes them, encrypted under the containing object's
 * id when encryption is active, leaving the string syntax to subclasses through writeBytes.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

/**
 * A PDF string: hex ({@link PdfBytes}) or literal text ({@link PdfTextString}).
 */
public abstract class PdfString extends PdfValue {

	/** The plain (decrypted) bytes. */
	byte[] bytes;

	PdfString(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public boolean startsWith(String prefix) {
		return new String(bytes, StandardCharsets.ISO_8859_1).startsWith(prefix);
	}

	@Override
	void write(OutputStream out, Encryption enc, int objNum, int genNum) throws IOException, ParseException {
		// With null or inactive encryption the plain bytes are written unchanged; otherwise they
		// are encrypted under the given object id.
		byte[] b = enc != null && enc.isEncrypted() ? enc.encrypt(bytes, objNum, genNum, false) : bytes;
		writeBytes(out, b);
	}

	abstract void writeBytes(OutputStream out, byte[] b) throws IOException;
}
