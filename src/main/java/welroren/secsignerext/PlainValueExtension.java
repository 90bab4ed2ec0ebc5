package welroren.secsignerext;

import java.text.ParseException;

/**
 * Extension encapsulation class that just displays the extension's unmodified
 * Asn1Object, instead of parsing it.
 */

public class PlainValueExtension extends CertificateExtension
{
	/**
	 * Encapsulate an object of the extension Value class.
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
	public PlainValueExtension(Asn1ObjectIdentifier extensionId,
		boolean critical, Asn1Object value)
		throws ParseException
	{
		this.extensionId = extensionId;
		this.critical = critical;
		// No check is made here; the value is stored as given.
		this.value = value;
	}

	/**
	 * Create a string representation of this extension value. The implementation
	 * currently prints the embedded value using its default toString.
	 *
	 * @param baseIndent
	 *            the indent of the extension
	 * @param firstLine
	 *            whether the content preceeding this extension has been printed
	 *            on the same line
	 * @return a string description of this extension
	 */
	@Override
	public String format(String baseIndent, boolean firstLine)
		throws ParseException
	{
		StringBuffer result = new StringBuffer();
		if (firstLine)
			result.append(baseIndent);
		// This uses toString, not format, so nested content gets no indent. A null value fails
		// here with NullPointerException.
		result.append(this.value.toString());
		return result.toString();
	}
}
