package welroren.secsignerext;

import java.text.ParseException;

/**
 * Extension encapsulation class that stores the extension's value as a String
 * and displays it.
 */

public class StringExtension2 extends CertificateExtension
{
	private String stringValue;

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
	public StringExtension2(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
		throws ParseException
	{
		this.extensionId = extensionId;
		this.critical = critical;
		this.value = value;
		// The text is captured once at construction. A null value fails here with
		// NullPointerException, not ParseException.
		this.stringValue = value.toString();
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
		// There are no braces or nested indent. baseIndent is prepended only when firstLine is
		// true.
		result.append(this.stringValue);
		return result.toString();
	}
}
