package welroren.secsignerext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

/**
 * The D-Trust CSM revocation password extension specifies a password that can
 * be used to revoke the certificate.
 */

public class RevocationPassword extends CertificateExtension
{
	/**
	 * Encapsulate an object of the revocation password class.
	 * 
	 * @param extensionId the extension ID found in the certificate
	 * @param critical whether this extension is marked as critical
	 * @param value the actual value of this extension
	 * @throws ParseException in case the extension object is malformed
	 */
	public RevocationPassword(Asn1ObjectIdentifier extensionId,
		boolean critical, Asn1Object value) throws ParseException
	{
		this.extensionId = extensionId;
		this.critical = critical;
		this.value = value;
		// The extension value is the UTF-8 encoded revocation password
		try
		{
			// A non-OCTET STRING value escapes as ClassCastException. Only an IOException from
			// reading the octets is turned into a ParseException.
			byte[] rawData = ((Asn1OctetString)value).getOctets();
			// Malformed UTF-8 is not rejected, because this String constructor replaces bad
			// sequences with the replacement character.
			password = new String(rawData, StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw new ParseException("The D-Trust CSM revocation password could not be parsed: " +
				e.getMessage(), 0);
		}
	}

	/**
	 * Create a string representation of this extension value. The implementation
	 * currently prints the embedded password.
	 *
	 * @param baseIndent
	 *            the indent of the extension
	 * @param firstLine
	 *            whether the content preceeding this extension has been printed
	 *            on the same line
	 * @return a string description of the revocation password extension
	 */
	@Override
	public String format(String baseIndent, boolean firstLine)
	{
		StringBuffer result = new StringBuffer();
		if (firstLine)
			result.append(baseIndent);
		// The output ends with a newline, unlike most other formatters in this package.
		result.append(password + '\n');
		return result.toString();
	}

	// Variable definitions

	/** The extension value */
	private String password;
}
