/*
 * Defines a charset named PDFDocEncoding whose decoder and encoder are created with this instance.
 * It also holds a shared 256-entry table that gives the Unicode character for each byte value.
 */
package welroren.secsignersigg;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

public class PdfDocEncodingCharset extends Charset {

	protected PdfDocEncodingCharset() {
		// Passing null for the aliases registers none.
		super("PDFDocEncoding", null);
	}

	@Override
	public boolean contains(Charset cs) {
		// Reports containing no other charset, not even itself.
		return false;
	}

	@Override
	public CharsetDecoder newDecoder() {
		return new PdfDocDecoder(this);
	}

	@Override
	public CharsetEncoder newEncoder() {
		return new PdfDocEncoder(this);
	}

	/**
	 * Maps PDFDocEncoding byte values to Unicode characters.
	 */
	public static final char[] pdfToUnicode = new char[256];

	static {
		// Byte values 0x00 to 0x7E map to the same code point, but for the diacritics at 0x18 to 0x1F.
		for (int i = 0; i < 127; i++) {
			// The loop stops at 126, leaving 0x7F to its own assignment below.
			pdfToUnicode[i] = (char) i; // Default character code
		}
		// These eight entries overwrite the identity values the loop wrote, so the loop must run
		// first.
		pdfToUnicode[0x18] = 0x02D8;
		pdfToUnicode[0x19] = 0x02C7;
		pdfToUnicode[0x1A] = 0x02C6;
		pdfToUnicode[0x1B] = 0x02D9;
		pdfToUnicode[0x1C] = 0x02DD;
		pdfToUnicode[0x1D] = 0x02DB;
		pdfToUnicode[0x1E] = 0x02DA;
		pdfToUnicode[0x1F] = 0x02DC;
		// 0x7F and 0x9F get 0xFFFD, the value also used for 0xAD below.
		pdfToUnicode[0x7F] = 0xFFFD;  
		pdfToUnicode[0x80] = 0x2022;  
		pdfToUnicode[0x81] = 0x2020;  
		pdfToUnicode[0x82] = 0x2021;  
		pdfToUnicode[0x83] = 0x2026;  
		pdfToUnicode[0x84] = 0x2014;  
		pdfToUnicode[0x85] = 0x2013;  
		pdfToUnicode[0x86] = 0x0192;  
		pdfToUnicode[0x87] = 0x2044;  
		pdfToUnicode[0x88] = 0x2039;  
		pdfToUnicode[0x89] = 0x203A;  
		pdfToUnicode[0x8A] = 0x2212;  
		pdfToUnicode[0x8B] = 0x2030;  
		pdfToUnicode[0x8C] = 0x201E;  
		pdfToUnicode[0x8D] = 0x201C;  
		pdfToUnicode[0x8E] = 0x201D;  
		pdfToUnicode[0x8F] = 0x2018;  
		pdfToUnicode[0x90] = 0x2019;  
		pdfToUnicode[0x91] = 0x201A;  
		pdfToUnicode[0x92] = 0x2122;  
		pdfToUnicode[0x93] = 0xFB01;  
		pdfToUnicode[0x94] = 0xFB02;  
		pdfToUnicode[0x95] = 0x0141;  
		pdfToUnicode[0x96] = 0x0152;  
		pdfToUnicode[0x97] = 0x0160;  
		pdfToUnicode[0x98] = 0x0178;  
		pdfToUnicode[0x99] = 0x017D;  
		pdfToUnicode[0x9A] = 0x0131;  
		pdfToUnicode[0x9B] = 0x0142;  
		pdfToUnicode[0x9C] = 0x0153;  
		pdfToUnicode[0x9D] = 0x0161;  
		pdfToUnicode[0x9E] = 0x017E;  
		pdfToUnicode[0x9F] = 0xFFFD;  
		pdfToUnicode[0xA0] = 0x20AC;  
		// 0xAD is undefined (0xFFFD)
		for (int i = 0xA1; i < 0xAD; i++) {
			// 0xA1 through 0xAC map to the same code point.
			pdfToUnicode[i] = (char) i; // Default character code
		}
		pdfToUnicode[0xAD] = 0xFFFD;  
		// Identity from 0xAE through 0xFF, the last index of the 256-entry table.
		for (int i = 0xAE; i < pdfToUnicode.length; i++) {
			pdfToUnicode[i] = (char) i; // Default character code
		}
	}

}
