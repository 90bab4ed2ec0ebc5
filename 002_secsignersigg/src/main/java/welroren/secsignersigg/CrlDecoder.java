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
		Asn1Object obj = Asn1Parser.parse(der);
		if (!(obj instanceof Asn1Sequence)) throw new ParseException("A CRL must be a SEQUENCE.", 0);
		return new SignedCrl((Asn1Sequence) obj);
	}
}
