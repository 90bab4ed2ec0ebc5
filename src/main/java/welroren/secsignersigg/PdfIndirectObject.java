package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

/**
 * An indirect object: <code>n g obj ... endobj</code>.
 */
public class PdfIndirectObject {

	private final PdfValue value;
	private final int objNum;
	private final int genNum;

	/** @param value The value; the object id is set on it. */
	public PdfIndirectObject(PdfValue value, int objNum, int genNum) {
		this.value = value;
		this.objNum = objNum;
		this.genNum = genNum;
		if (value != null) value.setObjectId(objNum, genNum);
	}

	/** @param value The value (<code>null</code> for a free object), without object number. */
	public PdfIndirectObject(PdfValue value) {
		this.value = value;
		this.objNum = value == null ? 0 : value.getObjectNumber();
		this.genNum = value == null ? 0 : value.getGenerationNumber();
	}

	/**
	 * Parse an indirect object.
	 * @param in Input positioned at (or in front of white space before) the object number.
	 * @param doc The document.
	 * @param decrypt Whether strings and streams are decrypted.
	 * @return The object.
	 * @throws ParseException On syntax errors; error offset 23000 if a /Contents key has no value.
	 */
	public static PdfIndirectObject parse(ByteInput in, PdfDocument doc, boolean decrypt) throws ParseException {
		PdfLexer lexer = new PdfLexer(in);
		PdfLexer.Token n = lexer.next();
		PdfLexer.Token g = lexer.next();
		PdfLexer.Token obj = lexer.next();
		if (!n.isInteger() || !g.isInteger() || !obj.isKeyword("obj"))
			throw new ParseException("No indirect object at byte offset " + in.getPosition(), in.getPosition());
		lexer.objNum = Integer.parseInt(n.text);
		lexer.genNum = Integer.parseInt(g.text);
		PdfValue value = PdfValue.parse(lexer, in, doc, true, false, false, decrypt);
		return new PdfIndirectObject(value, lexer.objNum, lexer.genNum);
	}

	public int getObjectNumber() {
		return objNum;
	}

	public int getGenerationNumber() {
		return genNum;
	}

	public PdfValue getValue() {
		return value;
	}

	/**
	 * Write the object.
	 * @param out The output.
	 * @param enc Encrypts strings and streams, or <code>null</code>.
	 */
	public void writeTo(OutputStream out, Encryption enc) throws IOException, ParseException {
		out.write((objNum + " " + genNum + " obj\n").getBytes(StandardCharsets.ISO_8859_1));
		if (value instanceof PdfDictionary) ((PdfDictionary) value).writeWithStream(out, enc, objNum, genNum);
		else if (value != null) value.write(out, enc, objNum, genNum);
		else out.write("null".getBytes(StandardCharsets.ISO_8859_1));
		out.write("\nendobj\n".getBytes(StandardCharsets.ISO_8859_1));
	}
}
