package welroren.secsignersigg;

/**
 * A DER encoded certificate to be stored in the document security store.
 */
public class CertificateData {

	private final byte[] encoded;

	public CertificateData(byte[] encoded) {
		this.encoded = encoded;
	}

	public byte[] getEncoded() {
		return this.encoded;
	}
}
