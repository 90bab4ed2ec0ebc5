package welroren.secsignersigg;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import welroren.secsignerext.SignedDataReader;

/**
 * The CMS of a PDF signature; for a signature without CMS (adbe.x509.rsa_sha1) only the signed bytes.
 */
class CmsSignedData {

	private final SignedDataReader reader;
	private final byte[] signedContent;

	CmsSignedData(byte[] cms) throws IOException, ParseException {
		this.reader = new SignedDataReader(cms);
		this.signedContent = null;
	}

	/**
	 * A signature without CMS.
	 * @param signedContent The signed bytes.
	 * @param signature Unused: the PKCS#1 signature is not read.
	 */
	CmsSignedData(byte[] signedContent, byte[] signature) {
		this.reader = null;
		this.signedContent = signedContent;
	}

	int getSignerInfoCount() {
		return reader == null ? 0 : reader.decodeContent();
	}

	Date getSigningTime(int index) throws ParseException {
		return reader == null ? null : reader.getSigningTime(index);
	}
}
