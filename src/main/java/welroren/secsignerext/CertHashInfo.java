package welroren.secsignerext;

import java.io.IOException;
import java.text.ParseException;

/**
 * The certificate hash extension holds a hash algorithm and the hash of a
 * certificate.
 */
public class CertHashInfo extends CertificateExtension
{
	/**
	 * Encapsulate an object of the certificate hash class.
	 * 
	 * @param extensionId the extension ID found in the certificate
	 * @param critical whether this extension is marked as critical
	 * @param value the actual value of this extension
	 * @throws ParseException in case the extension object is malformed
	 * @throws IOException in case the hash value cannot be extracted
	 */
	public CertHashInfo(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
		throws ParseException, IOException
	{
		this.extensionId = extensionId;
		this.critical = critical;
		this.value = value;
		// The expected layout is a SEQUENCE of an AlgorithmIdentifier and an OCTET STRING. Wrong
		// element types fail with ClassCastException.
		Asn1Sequence sequence = (Asn1Sequence)value;
		this.hashAlgorithm =
			new AlgorithmIdentifier((Asn1Sequence)sequence.get(0));
		// Any IOException from getEncoded is passed on to the caller unwrapped, as the constructor
		// declares.
		this.certificateHash = ((Asn1OctetString)sequence.get(1)).getEncoded();
	}

	/**
	 * Create a string representation of this object.
	 *
	 * @param baseIndent the indent of the object
	 * @param firstIndent data preceeding this object has been printed on the
	 * same line, so no indent must be printed before the first, but only before
	 * subsequent, lines
	 * @return a string representation of this extension
	 * @throws ParseException
	 */
	@Override
	public String format(String baseIndent, boolean firstIndent)
		throws ParseException
	{
		String indent = baseIndent + "    ";
		// The hash goes two levels deep, below the "certificateHash =" label at one level.
		String hashIndent = baseIndent + "        ";
		StringBuffer result = new StringBuffer();
		if (firstIndent)
			result.append(baseIndent);
		result.append("{\n");
		// The hash algorithm
		result.append(indent + "hashAlgorithm = \n" +
			hashAlgorithm.format(indent, true) + '\n');
		// Each byte is printed as hex with a single space between bytes. Three bytes, for example,
		// give three groups separated by two spaces, all on one line.
		result.append(indent + "certificateHash = \n" + hashIndent +
			HexUtil.toSeparatedHex(certificateHash, ' ') + '\n');
		result.append(baseIndent + "}");
		return result.toString();
	}

	// Variable definitions

	/** The hash algorithm */
	private AlgorithmIdentifier hashAlgorithm;

	/** The hash value */
	private byte[] certificateHash;
}
