package welroren.secsignersigg;

import welroren.secsignerext.SignedCrl;

/**
 * A CRL of the document security store.
 */
class CrlResp {

	private final SignedCrl crl;

	CrlResp(SignedCrl crl) {
		this.crl = crl;
	}
}
