package welroren.secsignerext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;

/**
 * Reads a CMS SignedData structure.
 *
 */
public class SignedDataReader extends ContentInfo  implements SignedDataInterface {

	/**
	 * This is set only by parseSignedData() and is null before that runs, so every accessor
	 * depends on the constructor having completed.
	 */
	protected SignedDataContent signedData = null;

	/**
	   *  Generates a SignedDataReader from an InputStream. The stream
	   *  must contain a DER encoded Asn1 SignedData.
	   *  @param is the InputStream to be read.
	   */
	public SignedDataReader(InputStream is) throws IOException, ParseException {
		// super(is) reads the stream first; parseSignedData() then decodes it and requires content
		// type SIGNED_DATA.
		super(is);
		this.parseSignedData();
	}

	/**
	  * Generates a SignedDataReader from a byte array, which
	  * must contain a DER encoded Asn1 SignedData.
	  * @param array the bytes to be read.
	  */
	public SignedDataReader(byte[] array) throws IOException, ParseException {
		// The array is wrapped in a stream so both constructors go through the same parse.
		this(new ByteArrayInputStream(array));
	}
	
	public SignerInfo getSignerInfo(int iSigner) throws ParseException {
		return signedData.getSignerInfo( iSigner );
	}

	public RevocationInfo getRevocationInfo(int i) throws ParseException {
		return signedData.getRevocationInfo(i);
	}

	/**
	 * Returns the number of signer infos.
	 * @return The number of signer infos.
	 */
	public int decodeContent() {
		return signedData.getSignerInfoCount();
	}

	/**
	 * Returns the signing time of the given signer.
	 *
	 * @return A {@link Date Date} object as the signing time.
	 */
	public Date getSigningTime(int iSigner) throws ParseException {
		return signedData.getSignerInfo( iSigner ).getSigningTime();
	}

	/**
	 * Returns the signer identity of the given signer.
	 *
	 * @return A String to describe the signer.
	 */
	public String getSignerIdentity(int iSigner) throws ParseException {
		return signedData.getSignerInfo(iSigner).getSignerIdentity();
	}

	/**
	 * Returns the content bytes of the signed data package.
	 *
	 * @return The content bytes.
	 */
	public byte[] getContentBytes( ) throws IOException {
		return signedData.getContentInfo().getContentBytes();
	}

	/**
	 * Returns true, if the content object of the signed data is present.
	 *
	 * @return whether the content object is present.
	 */
	public boolean hasContent() {
		return null != signedData.getContentInfo().getContentObject();
	}

	/**
	 * Checks that the given object identifier is the one found in the
	 * content info of the signedData object.
	 *
	 * If it does not match, then an exception is thrown.
	 *
	 * @param  inputID is the object identifier to be compared.
	 */
	protected void checkContentType(byte[] inputID) throws ParseException {

		// The check is against the OID of the signed data's inner content info. On mismatch, the
		// message for the code is followed by the OID that was found.
		Asn1ObjectIdentifier thisOID = signedData.getContentInfo().getContentType();
		if(!thisOID.equalsOid(inputID))
			throw new ParseException(Messages.getMessage(90000112) + thisOID, 0);
	}

	protected void parseSignedData()
			throws IOException, ParseException {

		parse(); // from ContentInfo.java

		// Any other content type fails the parse, so a constructed reader never holds another
		// content type.
		if(getContentType().equalsOid(Asn1ObjectIdentifier.SIGNED_DATA)) {
			signedData = (SignedDataContent)getDecodedContent();
		} else {
			throw new ParseException("Content type of Signed Data must be signed data.", 0);
		}
	}
	
	/**
	 * Only X509Certificate2 entries of the certificate set are returned, in set order. An absent
	 * set gives an empty array.
	 */
	public X509Certificate2[] getCertificates(int iSigner) throws ParseException {
		LinkedList<X509Certificate2> certificates = new LinkedList<X509Certificate2>();
	    CertificateSet cSet = signedData.getCertificates();
	    if(null != cSet) {
	    	int n = cSet.size();
	    	for(int i = 0; i < n; ++i) {
	    		AttributeCertificateBase certificate = cSet.getCertificate(i);
	    		// Keep only X509 certificates
				if (certificate instanceof X509Certificate2) {
					certificates.add((X509Certificate2) certificate);
				}
			}
	    }
	    return certificates.toArray(new X509Certificate2[certificates.size()]);
	}
}
