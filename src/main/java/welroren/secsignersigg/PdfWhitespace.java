/*
 * Static byte tests for the six PDF white-space bytes and the ten delimiter characters.
 */
package welroren.secsignersigg;

/**
 * The white-space characters of PDF (ISO 32000-1, 7.2.2).
 */
final class PdfWhitespace {

	private PdfWhitespace() {
	}

	static boolean isWhitespace(byte b) {
		return b == 0x00 || b == 0x09 || b == 0x0A || b == 0x0C || b == 0x0D || b == 0x20;
	}

	/**
	 * Takes an int so a caller can pass an unsigned byte value from 0 to 255.
	 */
	static boolean isDelimiter(int b) {
		return b == '(' || b == ')' || b == '<' || b == '>' || b == '[' || b == ']' || b == '{' || b == '}' || b == '/' || b == '%';
	}
}
