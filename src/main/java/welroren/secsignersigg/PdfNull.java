/*
 * Writes the PDF null keyword as four bytes; encryption and object id play no part.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The PDF null object.
 */
public class PdfNull extends PdfValue {

	@Override
	void write(OutputStream out, Encryption enc, int objNum, int genNum) throws IOException {
		out.write(new byte[] {'n', 'u', 'l', 'l'});
	}
}
