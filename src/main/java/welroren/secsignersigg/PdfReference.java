package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

/**
 * A reference to an indirect object; {@link #getObjectNumber()} gives the referenced number.
 */
public class PdfReference extends PdfValue {

	public PdfReference(int objNum) {
		this(objNum, 0);
	}

	PdfReference(int objNum, int genNum) {
		this.objNum = objNum;
		this.genNum = genNum;
	}

	public PdfReference(PdfIndirectObject obj) {
		this(obj.getObjectNumber(), obj.getGenerationNumber());
	}

	/** A reference keeps the number it points to. */
	@Override
	public void setObjectId(int objNum, int genNum) {
		// nothing to do
	}

	/**
	 * @param doc The document holding the referenced object.
	 * @return The referenced value (<code>null</code> for a free object).
	 * @throws ParseException If the object cannot be read.
	 */
	public PdfObject resolve(PdfDocument doc) throws ParseException {
		return doc.fetchObject(objNum);
	}

	@Override
	void write(OutputStream out, Encryption enc, int objNum, int genNum) throws IOException {
		out.write(toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	@Override
	public String toString() {
		return objNum + " " + genNum + " R";
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PdfReference && ((PdfReference) obj).objNum == objNum && ((PdfReference) obj).genNum == genNum;
	}

	@Override
	public int hashCode() {
		return objNum * 31 + genNum;
	}
}
