/*
 * Turns a ByteInput into PDF tokens on demand. next first returns any pushed-back token, with the
 * last one pushed coming out first. Otherwise it skips whitespace and comments and decides the
 * token type from the first byte. Strings come back as bytes with escapes and hex already decoded,
 * names with #xx resolved, and any other run of regular characters becomes a NUMBER or KEYWORD.
 * Each token records the position right behind it, which skipStreamEol uses to jump to the stream
 * data.
 */
package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayDeque;

/**
 * Splits PDF syntax into tokens: numbers, names, literal and hex strings, delimiters and key words.
 * Comments are skipped. Tokens read ahead can be pushed back.
 */
class PdfLexer {

	static final int EOF = 0;
	static final int NUMBER = 1;
	static final int NAME = 2;
	static final int STRING = 3;
	static final int HEX_STRING = 4;
	static final int ARRAY_START = 5;
	static final int ARRAY_END = 6;
	static final int DICT_START = 7;
	static final int DICT_END = 8;
	static final int KEYWORD = 9;

	/** One token with its text (number, name without slash, key word) or its bytes (strings). */
	static final class Token {
		final int type;
		final String text;
		final byte[] bytes;
		/** Position right behind the token. */
		final int end;

		Token(int type, String text, byte[] bytes, int end) {
			this.type = type;
			this.text = text;
			this.bytes = bytes;
			this.end = end;
		}

		boolean isKeyword(String word) {
			return type == KEYWORD && text.equals(word);
		}

		boolean isInteger() {
			return type == NUMBER && text.indexOf('.') < 0;
		}
	}

	private final ByteInput in;
	private final ArrayDeque<Token> pushedBack = new ArrayDeque<>();

	/** Object number and generation of the indirect object being read, or -1 if unknown. */
	int objNum = -1;
	int genNum;

	PdfLexer(ByteInput in) {
		this.in = in;
	}

	void pushBack(Token token) {
		pushedBack.push(token);
	}

	Token next() throws ParseException {
		if (!pushedBack.isEmpty()) return pushedBack.pop();
		skipWhitespaceAndComments();
		int c = in.read();
		switch (c) {
		case -1:
			return token(EOF, null, null);
		case '[':
			return token(ARRAY_START, "[", null);
		case ']':
			return token(ARRAY_END, "]", null);
		case '(':
			return token(STRING, null, readLiteral());
		case '/':
			return token(NAME, readName(), null);
		case '<':
			// A second '<' opens a dictionary; otherwise this starts a hex string, which readHex
			// consumes through its '>'.
			if (in.peek() == '<') {
				in.read();
				return token(DICT_START, "<<", null);
			}
			return token(HEX_STRING, null, readHex());
		case '>':
			if (in.read() != '>') throw new ParseException("Single '>' in PDF syntax", in.getPosition());
			return token(DICT_END, ">>", null);
		case ')':
		case '{':
		case '}':
			throw new ParseException("Unexpected '" + (char) c + "' in PDF syntax", in.getPosition());
		default:
			StringBuilder sb = new StringBuilder();
			sb.append((char) c);
			// Regular characters accumulate until whitespace, a delimiter or end of input, e.g.
			// obj becomes a KEYWORD and -3.5 a NUMBER.
			while (in.peek() >= 0 && !PdfWhitespace.isWhitespace((byte) in.peek()) && !PdfWhitespace.isDelimiter(in.peek())) {
				sb.append((char) in.read());
			}
			String text = sb.toString();
			return token(isNumber(text) ? NUMBER : KEYWORD, text, null);
		}
	}

	/** Move behind a stream key word: the data starts after its end-of-line marker. */
	void skipStreamEol(Token streamKeyword) {
		// Read-ahead tokens are dropped because the position is reset to just behind the stream
		// key word.
		pushedBack.clear();
		in.setPosition(streamKeyword.end);
		// CR LF, a lone LF or a lone CR is skipped, so the data begins at the next byte.
		if (in.peek() == '\r') in.read();
		if (in.peek() == '\n') in.read();
	}

	private Token token(int type, String text, byte[] bytes) {
		return new Token(type, text, bytes, in.getPosition());
	}

	private void skipWhitespaceAndComments() {
		for (int c = in.peek(); c >= 0; c = in.peek()) {
			// A comment is consumed up to and including its first CR or LF.
			if (c == '%') {
				while (c >= 0 && c != '\r' && c != '\n') c = in.read();
			}
			else if (PdfWhitespace.isWhitespace((byte) c)) in.read();
			else return;
		}
	}

	private static boolean isNumber(String text) {
		// An optional sign, then digits with at most one dot; at least one digit is required, so
		// .5 is a number but - or . becomes a key word.
		int i = (text.charAt(0) == '+' || text.charAt(0) == '-') ? 1 : 0;
		boolean digits = false, dot = false;
		for (; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch >= '0' && ch <= '9') digits = true;
			else if (ch == '.' && !dot) dot = true;
			else return false;
		}
		return digits;
	}

	private String readName() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (in.peek() >= 0 && !PdfWhitespace.isWhitespace((byte) in.peek()) && !PdfWhitespace.isDelimiter(in.peek())) {
			int c = in.read();
			// #xx gives one byte from two hex digits, e.g. #20 is a space; with one digit that
			// digit's value is used, and a # with no hex digit after it stays as it is.
			if (c == '#') {
				int h = Character.digit(in.peek(), 16);
				if (h >= 0) {
					in.read();
					int l = Character.digit(in.peek(), 16);
					if (l >= 0) {
						in.read();
						c = h * 16 + l;
					}
					else c = h;
				}
			}
			out.write(c);
		}
		return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private byte[] readLiteral() throws ParseException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Unescaped parentheses nest, and only the ')' that brings depth to zero ends the string,
		// so (a(b)) yields a(b).
		int depth = 1;
		while (true) {
			int c = in.read();
			switch (c) {
			case -1:
				throw new ParseException("Unterminated literal string in PDF syntax", in.getPosition());
			case '(':
				depth++;
				break;
			case ')':
				if (--depth == 0) return out.toByteArray();
				break;
			case '\r':
				// an end-of-line marker within a string is read as a line feed
				if (in.peek() == '\n') in.read();
				c = '\n';
				break;
			case '\\':
				c = in.read();
				switch (c) {
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case '\r':
					if (in.peek() == '\n') in.read();
					continue;
				case '\n':
					continue;
				default:
					if (c >= '0' && c <= '7') {
						int v = c - '0';
						// Up to three octal digits make one byte, keeping the low eight bits, e.g.
						// \101 gives 65.
						for (int i = 0; i < 2 && in.peek() >= '0' && in.peek() <= '7'; i++) v = v * 8 + in.read() - '0';
						c = v & 0xFF;
					}
					else if (c < 0) throw new ParseException("Unterminated literal string in PDF syntax", in.getPosition());
				}
				break;
			default:
			}
			out.write(c);
		}
	}

	private byte[] readHex() throws ParseException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int high = -1;
		for (int c = in.read(); c != '>'; c = in.read()) {
			if (c < 0) throw new ParseException("Unterminated hex string in PDF syntax", in.getPosition());
			if (PdfWhitespace.isWhitespace((byte) c)) continue;
			int d = Character.digit(c, 16);
			if (d < 0) throw new ParseException("Invalid character '" + (char) c + "' in hex string", in.getPosition());
			if (high < 0) high = d;
			else {
				out.write(high * 16 + d);
				high = -1;
			}
		}
		// An odd number of digits is padded with a trailing zero, e.g. <7> gives 0x70.
		if (high >= 0) out.write(high * 16);
		return out.toByteArray();
	}
}
