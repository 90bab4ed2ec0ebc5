package welroren.secsignerext;

import java.text.ParseException;

/**
 * Extension encapsulation class that merely stores the extension's value.
 */
public class ExtensionValue extends CertificateExtension
{
	/**
	 * Encapsulate an object of the extension Value class.
	 * 
	 * @param extensionId the extension ID found in the certificate
	 * @param critical whether this extension is marked as critical
	 * @param value the actual value of this extension
	 * @param rawValue the raw byte representation of the value, used in case the value is null
	 * @throws ParseException in case the extension object is malformed
	 */
	public ExtensionValue(Asn1ObjectIdentifier extensionId, boolean critical,
		Asn1Object value, byte[] rawValue) throws ParseException
	{
		this.extensionId = extensionId;
		this.critical = critical;
		this.value = value;
		// Either value or rawValue may be null. format prefers value and falls back to rawValue.
		this.rawValue = rawValue;
	}

	/**
	 * Create a string representation of this extension value. The embedded
	 * value is formatted if present, otherwise the raw value is printed in hex.
	 *
	 * @param baseIndent the indent of the extension
	 * @param firstLine whether the content preceeding this extension has been printed on the same line
	 * @return a string description of this extension
	 */
	@Override
	public String format(String baseIndent, boolean firstLine)
		throws ParseException
	{
		if (value != null)
			return this.value.format(baseIndent, firstLine);
		// The hex fallback ignores both baseIndent and firstLine.
		if (rawValue != null)
			return HexUtil.toHex(rawValue);
		// With neither value set, formatting fails with an unchecked exception instead of a
		// ParseException.
		throw new IllegalStateException("No value is set for the cert extension " +
			extensionId.getId());
	}
}
