package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/**
 * A PDF number, integer or real. Instances are immutable.
 */
public class PdfNumber extends PdfValue {

	public static final PdfNumber ZERO = new PdfNumber(0);
	public static final PdfNumber ONE = new PdfNumber(1);
	/** Font descriptor flag "Symbolic", also the width of the offset field of written xref streams. */
	public static final PdfNumber FOUR = new PdfNumber(4);

	private final double value;
	private final boolean real;

	public PdfNumber(int value) {
		this.value = value;
		this.real = false;
	}

	PdfNumber(double value) {
		this.value = value;
		this.real = value != Math.rint(value) || Math.abs(value) > Integer.MAX_VALUE;
	}

	/** @param text A number as written in PDF syntax. */
	PdfNumber(String text) {
		this.real = text.indexOf('.') >= 0;
		this.value = Double.parseDouble(text);
	}

	public int intValue() {
		return (int) value;
	}

	public double doubleValue() {
		return value;
	}

	/**
	 * Read an unsigned decimal integer.
	 * @param data The bytes.
	 * @param offset Start of the digits.
	 * @param length Number of bytes; non-digits are skipped.
	 * @return The value, 0 if there are no digits.
	 */
	public static int parse(byte[] data, int offset, int length) {
		int v = 0;
		for (int i = offset; i < offset + length && i < data.length; i++) {
			if (data[i] >= '0' && data[i] <= '9') v = v * 10 + (data[i] - '0');
		}
		return v;
	}

	@Override
	void write(OutputStream out, Encryption enc, int objNum, int genNum) throws IOException {
		out.write(toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	@Override
	public String toString() {
		if (!real) return Long.toString((long) value);
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}
}
