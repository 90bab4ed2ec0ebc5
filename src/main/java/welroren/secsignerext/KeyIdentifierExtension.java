package welroren.secsignerext;

import java.io.IOException;
import java.text.ParseException;

/**
 * The key identifier extension holds an octet string that can be used to
 * identify a public key.
 */
public class KeyIdentifierExtension extends CertificateExtension
{
	/**
	 * Encapsulate an object of the Key Identifier class.
	 * 
	 * @param extensionId
	 *            the extension ID found in the certificate
	 * @param critical
	 *            whether this extension is marked as critical
	 * @param value
	 *            the actual value of this extension
	 * @throws ParseException
	 *             in case the extension object is malformed
	 */
	public KeyIdentifierExtension(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
		throws ParseException
	{
		this.extensionId = extensionId;
		this.critical = critical;
		this.value = value;
		// A value that is not an OCTET STRING fails with ClassCastException, not ParseException.
		keyIdentifier = (Asn1OctetString)value;
	}

	/**
	 * Get the key identifier.
	 *
	 * @return the encoded key identifier
	 */
	public byte[] getKeyIdentifier() throws IOException
	{
		return keyIdentifier.getEncoded();
	}

	/**
	 * Create a string representation of this object.
	 *
	 * @param baseIndent
	 *            the indent of the object
	 * @param firstIndent
	 *            data preceeding this object has been printed on the same line,
	 *            so no indent must be printed before the first, but only before
	 *            subsequent, lines
	 * @return a string representation of this extension
	 * @throws ParseException
	 */
	@Override
	public String format(String baseIndent, boolean firstIndent)
		throws ParseException
	{
		String indent = baseIndent + "    ";
		// The 16 extra spaces equal the length of "keyIdentifier = " (13 + 3). Continuation lines
		// therefore line up under the first value character.
		String attrIndent = indent + "                ";
		StringBuffer result = new StringBuffer();
		if (firstIndent)
			result.append(baseIndent);
		result.append("{\n");
		// The first value line gets no indent, because it follows the label on the same line.
		result.append(indent + "keyIdentifier = " +
			keyIdentifier.format(attrIndent, false) + '\n');
		result.append(baseIndent + "}");
		return result.toString();
	}

	// Variable definitions

	/** The key identifier */
	private Asn1OctetString keyIdentifier;
}
