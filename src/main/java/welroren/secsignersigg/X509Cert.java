package welroren.secsignersigg;

import java.io.IOException;
import java.text.ParseException;

import welroren.secsignerext.X509Certificate2;

/**
 * A certificate of the document security store; a certificate that cannot be parsed is an IOException.
 */
class X509Cert {

	private final X509Certificate2 certificate;

	X509Cert(byte[] data) throws IOException {
		try {
			this.certificate = new X509Certificate2(data);
		} catch (ParseException e) {
			throw new IOException("Cannot parse certificate: " + e.getMessage(), e);
		}
	}
}
