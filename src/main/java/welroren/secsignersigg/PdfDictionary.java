package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

/**
 * A PDF dictionary, optionally with a stream.
 * Keys starting with <code>Prop_</code> (except <code>Prop_Build</code>) are internal marks: never written or printed.
 */
public class PdfDictionary extends PdfValue {

	private static final byte[] ENDSTREAM = "endstream".getBytes(StandardCharsets.ISO_8859_1);

	private final PdfDocument doc;
	private final LinkedHashMap<String, PdfObject> entries = new LinkedHashMap<>();

	/** Stream data as stored (filters applied, not encrypted), or <code>null</code> if there is no stream. */
	private byte[] stream;
	/** Whether the stream may be encrypted when written. */
	private boolean encryptStream = true;

	public PdfDictionary(PdfDocument doc) {
		this.doc = doc;
	}

	/** @return The entry, references not resolved. */
	public PdfObject get(String key) {
		return entries.get(key);
	}

	/** @return The entry with a reference resolved. */
	public PdfObject getResolved(String key) throws ParseException {
		PdfObject o = entries.get(key);
		if (o instanceof PdfReference) return ((PdfReference) o).resolve(doc);
		return o;
	}

	/** @return The resolved entry, or <code>null</code> if it is missing or of another type. */
	public <T> T getAs(String key, Class<T> type) throws ParseException {
		PdfObject o = getResolved(key);
		return type.isInstance(o) ? type.cast(o) : null;
	}

	public boolean containsKey(String key) {
		return entries.containsKey(key);
	}

	public Iterator<String> keyIterator() {
		return entries.keySet().iterator();
	}

	public Iterable<String> keys() {
		return entries.keySet();
	}

	/** @param value The value; <code>null</code> removes the key. */
	public void put(String key, PdfObject value) {
		if (value == null) entries.remove(key);
		else entries.put(key, value);
	}

	public void remove(String key) {
		entries.remove(key);
	}

	/** @param bodyToo Whether the stream data is dropped as well. */
	public void clear(boolean bodyToo) {
		entries.clear();
		if (bodyToo) stream = null;
	}

	public PdfReference getReference() {
		return new PdfReference(objNum, genNum);
	}

	public boolean isOfType(String type) {
		PdfObject t = entries.get("Type");
		return t != null && t.matches(type);
	}

	/** @return The index of the page given by /P, or -1. */
	public int getPageIndex() {
		return doc == null ? -1 : doc.indexOfPage(entries.get("P"));
	}

	private boolean isSignatureDictionary() {
		return isOfType("Sig") || isOfType("DocTimeStamp") || entries.containsKey("ByteRange");
	}

	/** Decrypt the strings held directly in this dictionary; the /Contents of a signature stays as it is. */
	void decryptStrings(int objNum, int genNum) throws ParseException {
		// the strings of the encryption dictionary are not encrypted
		PdfDictionary trailer = doc.xrefTable.getTrailer();
		if (trailer != null && trailer.get("Encrypt") instanceof PdfReference && trailer.get("Encrypt").getObjectNumber() == objNum) return;
		boolean sig = isSignatureDictionary();
		for (String key : entries.keySet()) {
			PdfObject v = entries.get(key);
			if (v instanceof PdfString && !(sig && key.equals("Contents")))
				((PdfString) v).bytes = doc.decrypt(((PdfString) v).bytes, objNum, genNum);
		}
	}

	/**
	 * Read the stream data behind the key word <code>stream</code>.
	 * @param in Positioned at the first data byte.
	 * @param objNum Object number to decrypt under, or -1 for no decryption.
	 * @param genNum Generation number.
	 */
	void readStream(ByteInput in, int objNum, int genNum) throws ParseException {
		byte[] data = in.getData();
		int start = in.getPosition();
		PdfObject len;
		try {
			len = getResolved("Length");
		} catch (ParseException e) {
			len = null;
		}
		int length = len instanceof PdfNumber ? ((PdfNumber) len).intValue() : -1;
		if (length < 0 || start + length > in.getEnd() || !endstreamAt(data, start + length, in.getEnd())) {
			// wrong /Length: the data ends in front of "endstream"
			int e = ArrayUtil.indexOfFrom(ENDSTREAM, data, start);
			if (e < 0 || e > in.getEnd()) throw new ParseException("Stream without endstream", start);
			length = e - start;
			if (length > 0 && data[start + length - 1] == '\n') length--;
			if (length > 0 && data[start + length - 1] == '\r') length--;
		}
		stream = new byte[length];
		System.arraycopy(data, start, stream, 0, length);
		in.setPosition(start + length);
		if (objNum >= 0 && !isOfType("XRef")) stream = doc.decrypt(stream, objNum, genNum);
	}

	private static boolean endstreamAt(byte[] data, int pos, int end) {
		while (pos < end && PdfWhitespace.isWhitespace(data[pos])) pos++;
		return ArrayUtil.startsWithAt(data, pos, ENDSTREAM);
	}

	/**
	 * @return The decoded stream data (FlateDecode with PNG predictors, ASCIIHexDecode; DCTDecode data stays as it is),
	 * or <code>null</code> if there is no stream.
	 */
	public byte[] getStreamData() throws ParseException {
		if (stream == null) return null;
		byte[] data = stream;
		PdfObject filter = getResolved("Filter");
		PdfObject parms = getResolved("DecodeParms");
		PdfArray filters = new PdfArray();
		PdfArray params = new PdfArray();
		if (filter instanceof PdfArray) filters = (PdfArray) filter;
		else if (filter != null) filters.add(filter);
		if (parms instanceof PdfArray) params = (PdfArray) parms;
		else if (parms != null) params.add(parms);
		for (int i = 0; i < filters.size(); i++) {
			String name = filters.get(i).toString();
			PdfObject p = i < params.size() ? params.get(i) : null;
			if (p instanceof PdfReference) p = ((PdfReference) p).resolve(doc);
			if (name.equals("FlateDecode")) data = predict(inflate(data), p instanceof PdfDictionary ? (PdfDictionary) p : null);
			else if (name.equals("ASCIIHexDecode")) data = hexDecode(data);
			else if (!name.equals("DCTDecode")) throw new ParseException("Unsupported stream filter " + name, 0);
		}
		return data;
	}

	private static byte[] inflate(byte[] data) throws ParseException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			if (out.size() == 0) throw new ParseException("Cannot inflate stream: " + e.getMessage(), 0);
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}

	/** Undo a PNG predictor (/Predictor 10 to 15) given in the decode parameters. */
	private byte[] predict(byte[] data, PdfDictionary parms) throws ParseException {
		if (parms == null) return data;
		int predictor = intParam(parms, "Predictor", 1);
		if (predictor < 10) {
			if (predictor != 1) throw new ParseException("Unsupported predictor " + predictor, 0);
			return data;
		}
		int bpp = Math.max(1, (intParam(parms, "Colors", 1) * intParam(parms, "BitsPerComponent", 8) + 7) / 8);
		int rowLength = (intParam(parms, "Columns", 1) * intParam(parms, "Colors", 1) * intParam(parms, "BitsPerComponent", 8) + 7) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] prior = new byte[rowLength];
		byte[] row = new byte[rowLength];
		for (int pos = 0; pos < data.length; pos += rowLength + 1) {
			int type = data[pos];
			int n = Math.min(rowLength, data.length - pos - 1);
			for (int i = 0; i < n; i++) {
				int raw = data[pos + 1 + i] & 0xFF;
				int left = i >= bpp ? row[i - bpp] & 0xFF : 0;
				int up = prior[i] & 0xFF;
				int upLeft = i >= bpp ? prior[i - bpp] & 0xFF : 0;
				switch (type) {
				case 1: raw += left; break;
				case 2: raw += up; break;
				case 3: raw += (left + up) / 2; break;
				case 4:
					int p = left + up - upLeft, pa = Math.abs(p - left), pb = Math.abs(p - up), pc = Math.abs(p - upLeft);
					raw += (pa <= pb && pa <= pc) ? left : (pb <= pc ? up : upLeft);
					break;
				default:
				}
				row[i] = (byte) raw;
			}
			out.write(row, 0, n);
			byte[] t = prior;
			prior = row;
			row = t;
		}
		return out.toByteArray();
	}

	private int intParam(PdfDictionary parms, String key, int def) throws ParseException {
		PdfObject o = parms.getResolved(key);
		return o instanceof PdfNumber ? ((PdfNumber) o).intValue() : def;
	}

	private static byte[] hexDecode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int high = -1;
		for (byte b : data) {
			if (b == '>') break;
			int d = Character.digit(b, 16);
			if (d < 0) continue;
			if (high < 0) high = d;
			else {
				out.write(high * 16 + d);
				high = -1;
			}
		}
		if (high >= 0) out.write(high * 16);
		return out.toByteArray();
	}

	/**
	 * Set the stream data.
	 * @param data The data.
	 * @param compress Whether it is deflated (and /Filter /FlateDecode set).
	 */
	public void setStream(byte[] data, boolean compress) {
		setStreamWithChecks(data, compress, true);
	}

	/**
	 * Set the stream data.
	 * @param data The data.
	 * @param compress Whether it is deflated (and /Filter /FlateDecode set).
	 * @param checks Whether the stream is encrypted when written into an encrypted document.
	 */
	public void setStreamWithChecks(byte[] data, boolean compress, boolean checks) {
		if (compress) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (DeflaterOutputStream dos = new DeflaterOutputStream(out, new Deflater(Deflater.BEST_COMPRESSION))) {
				dos.write(data);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			data = out.toByteArray();
			entries.put("Filter", new PdfName("/FlateDecode"));
		}
		stream = data;
		encryptStream = checks;
		entries.put("Length", new PdfNumber(data.length));
	}

	/** Set stream data that is written as it is, without a filter. */
	public void setStreamData(byte[] data) {
		stream = data;
		entries.put("Length", new PdfNumber(data.length));
	}

	/**
	 * Write the dictionary followed by its stream, if any; /Length is set to the written data.
	 */
	void writeWithStream(OutputStream out, Encryption enc, int objNum, int genNum) throws IOException, ParseException {
		byte[] data = stream;
		if (data != null) {
			if (enc != null && enc.isEncrypted() && encryptStream && !isOfType("XRef")) data = enc.encrypt(data, objNum, genNum, false);
			entries.put("Length", new PdfNumber(data.length));
		}
		write(out, enc, objNum, genNum);
		if (data != null) {
			out.write("\nstream\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.write(data);
			out.write("\nendstream".getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	/** Write the dictionary, e.g. a trailer; no stream, no encryption. */
	public void writeTo(OutputStream out) throws IOException, ParseException {
		write(out, null, objNum, genNum);
	}

	@Override
	void write(OutputStream out, Encryption enc, int objNum, int genNum) throws IOException, ParseException {
		boolean sig = isSignatureDictionary();
		out.write('<');
		out.write('<');
		for (String key : entries.keySet()) {
			if (key.startsWith("Prop_") && !key.equals("Prop_Build")) continue;
			PdfObject v = entries.get(key);
			out.write(PdfName.toPdf(key).getBytes(StandardCharsets.ISO_8859_1));
			if (!(v instanceof PdfValue)) {
				out.write(" null".getBytes(StandardCharsets.ISO_8859_1));
				continue;
			}
			if (!PdfArray.startsWithDelimiter((PdfValue) v)) out.write(' ');
			// a signature's /Contents is never encrypted
			((PdfValue) v).write(out, sig && key.equals("Contents") ? null : enc, objNum, genNum);
		}
		out.write('>');
		out.write('>');
	}

	@Override
	public int getEstimatedSize() {
		return super.getEstimatedSize() + (stream == null ? 0 : stream.length + 20);
	}
}
