package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

/**
 * A PDF value: dictionary (with or without stream), array, number, name, string, boolean, null or reference.
 */
public abstract class PdfValue extends PdfObject {

	public void setObjectId(int objNum, int genNum) {
		this.objNum = objNum;
		this.genNum = genNum;
	}

	/**
	 * Write this value in PDF syntax.
	 * @param out The output.
	 * @param enc Encrypts strings under the object id, or <code>null</code>.
	 * @param objNum Object number of the indirect object containing this value.
	 * @param genNum Its generation number.
	 */
	abstract void write(OutputStream out, Encryption enc, int objNum, int genNum) throws IOException, ParseException;

	/** @return The approximate length of the written value. */
	public int getEstimatedSize() {
		return toString().length();
	}

	@Override
	public String toString() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			write(out, null, objNum, genNum);
		} catch (IOException | ParseException e) {
			return getClass().getSimpleName();
		}
		return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	/**
	 * Parse one value.
	 * @param lexer The token source; it knows the object id if an indirect object is read.
	 * @param in The input below the lexer, to read stream data from.
	 * @param doc The document references and indirect stream lengths are resolved against.
	 * @param allowStream Whether a dictionary may be followed by a stream.
	 * @param inObjectStream Whether the value is a member of an object stream (whose strings are never encrypted on their own).
	 * @param unused Unused.
	 * @param decrypt Whether strings and streams are decrypted under the object id of the lexer (only if known).
	 * @return The value.
	 * @throws ParseException On syntax errors; error offset 23000 if a /Contents key has no value (stripped signature).
	 */
	static PdfValue parse(PdfLexer lexer, ByteInput in, PdfDocument doc, boolean allowStream, boolean inObjectStream, boolean unused, boolean decrypt) throws ParseException {
		boolean dec = decrypt && !inObjectStream && lexer.objNum >= 0;
		PdfValue value = parseValue(lexer, in, doc, allowStream, dec, lexer.next());
		if (dec && value instanceof PdfString) ((PdfString) value).bytes = doc.decrypt(((PdfString) value).bytes, lexer.objNum, lexer.genNum);
		return value;
	}

	private static PdfValue parseValue(PdfLexer lexer, ByteInput in, PdfDocument doc, boolean allowStream, boolean dec, PdfLexer.Token t) throws ParseException {
		switch (t.type) {
		case PdfLexer.NUMBER:
			if (t.isInteger()) {
				PdfLexer.Token t2 = lexer.next();
				if (t2.isInteger()) {
					PdfLexer.Token t3 = lexer.next();
					if (t3.isKeyword("R")) return new PdfReference(Integer.parseInt(t.text), Integer.parseInt(t2.text));
					lexer.pushBack(t3);
				}
				lexer.pushBack(t2);
			}
			return new PdfNumber(t.text);
		case PdfLexer.NAME:
			return new PdfName("/" + t.text);
		case PdfLexer.STRING:
			return new PdfTextString(t.bytes);
		case PdfLexer.HEX_STRING:
			return new PdfBytes(t.bytes);
		case PdfLexer.ARRAY_START:
			PdfArray array = new PdfArray();
			for (PdfLexer.Token e = lexer.next(); e.type != PdfLexer.ARRAY_END; e = lexer.next()) {
				if (e.type == PdfLexer.EOF) throw new ParseException("Unterminated array in PDF syntax", in.getPosition());
				PdfValue v = parseValue(lexer, in, doc, false, dec, e);
				if (dec && v instanceof PdfString) ((PdfString) v).bytes = doc.decrypt(((PdfString) v).bytes, lexer.objNum, lexer.genNum);
				array.add(v);
			}
			return array;
		case PdfLexer.DICT_START:
			PdfDictionary dict = new PdfDictionary(doc);
			for (PdfLexer.Token k = lexer.next(); k.type != PdfLexer.DICT_END; k = lexer.next()) {
				if (k.type != PdfLexer.NAME) throw new ParseException("Dictionary key expected in PDF syntax", in.getPosition());
				PdfLexer.Token v = lexer.next();
				if (k.text.equals("Contents") && (v.type == PdfLexer.NAME || v.type == PdfLexer.DICT_END))
					throw new ParseException("Value of /Contents is missing", 23000);
				if (v.type == PdfLexer.EOF || v.type == PdfLexer.DICT_END) throw new ParseException("Value of /" + k.text + " is missing", in.getPosition());
				dict.put(k.text, parseValue(lexer, in, doc, false, dec, v));
			}
			if (dec) dict.decryptStrings(lexer.objNum, lexer.genNum);
			if (allowStream) {
				PdfLexer.Token s = lexer.next();
				if (s.isKeyword("stream")) {
					lexer.skipStreamEol(s);
					dict.readStream(in, dec ? lexer.objNum : -1, lexer.genNum);
				}
				else lexer.pushBack(s);
			}
			return dict;
		case PdfLexer.KEYWORD:
			if (t.text.equals("true") || t.text.equals("false")) return new PdfBoolean(t.text.equals("true"));
			if (t.text.equals("null")) return new PdfNull();
			throw new ParseException("Unexpected key word '" + t.text + "' in PDF syntax", in.getPosition());
		default:
			throw new ParseException("Unexpected " + (t.type == PdfLexer.EOF ? "end of data" : t.text) + " in PDF syntax", in.getPosition());
		}
	}
}
