package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A PDF array.
 */
public class PdfArray extends PdfValue implements Iterable<PdfObject> {

	private final ArrayList<PdfObject> items = new ArrayList<>();

	/** Numbers are written padded with spaces to at least this width. */
	private int minWidth;

	public PdfArray() {
	}

	public PdfArray(int[] values) {
		addInts(values);
	}

	public PdfArray(float... values) {
		for (float f : values) items.add(new PdfNumber(Double.parseDouble(Float.toString(f))));
	}

	public int size() {
		return items.size();
	}

	public PdfObject get(int index) {
		return items.get(index);
	}

	public void add(PdfObject obj) {
		items.add(obj);
	}

	public void addDoubles(double... values) {
		for (double d : values) items.add(new PdfNumber(d));
	}

	public void addInts(int[] values) {
		for (int i : values) items.add(new PdfNumber(i));
	}

	/** @return Index of the first element equal to the given one (references are equal by number), or -1. */
	public int indexOf(PdfObject obj) {
		return items.indexOf(obj);
	}

	public int[] toIntArray() {
		int[] a = new int[items.size()];
		for (int i = 0; i < a.length; i++) {
			if (items.get(i) instanceof PdfNumber) a[i] = ((PdfNumber) items.get(i)).intValue();
		}
		return a;
	}

	public float[] toFloatArray() {
		float[] a = new float[items.size()];
		for (int i = 0; i < a.length; i++) {
			if (items.get(i) instanceof PdfNumber) a[i] = (float) ((PdfNumber) items.get(i)).doubleValue();
		}
		return a;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public void clear() {
		items.clear();
	}

	@Override
	public Iterator<PdfObject> iterator() {
		return items.iterator();
	}

	/** @return The array as written inside a dictionary, from <code>[</code> to <code>]</code>. */
	public byte[] toBytes() throws IOException, ParseException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, null, objNum, genNum);
		return out.toByteArray();
	}

	@Override
	void write(OutputStream out, Encryption enc, int objNum, int genNum) throws IOException, ParseException {
		out.write('[');
		for (int i = 0; i < items.size(); i++) {
			PdfObject o = items.get(i);
			if (i > 0 && !(o instanceof PdfValue && startsWithDelimiter((PdfValue) o))) out.write(' ');
			if (o instanceof PdfNumber && minWidth > 0) {
				StringBuilder sb = new StringBuilder(o.toString());
				while (sb.length() < minWidth) sb.append(' ');
				out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
			}
			else if (o instanceof PdfValue) ((PdfValue) o).write(out, enc, objNum, genNum);
			else out.write(new byte[] {'n', 'u', 'l', 'l'});
		}
		out.write(']');
	}

	/** @return Whether the value is written starting with a delimiter, so that no space is needed in front. */
	static boolean startsWithDelimiter(PdfValue v) {
		return v instanceof PdfName || v instanceof PdfString || v instanceof PdfArray || v instanceof PdfDictionary;
	}
}
