/*
 * Parses DER bytes with Asn1Parser and wraps the resulting top-level sequence as a SignedCrl.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.text.ParseException;

import welroren.secsignerext.Asn1Object;
import welroren.secsignerext.Asn1Parser;
import welroren.secsignerext.Asn1Sequence;
import welroren.secsignerext.SignedCrl;

/**
 * Decodes a DER encoded CRL.
 */
final class CrlDecoder {

	private CrlDecoder() {
	}

	static Asn1Object decode(byte[] der) throws IOException, ParseException {
		return new SignedCrl((Asn1Sequence) Asn1Parser.parse(der));
	}
}
