package welroren.secsignerext;

import java.text.ParseException;

import welroren.secsignersigg.LogFormatter;

/**
 * A class for the validity model Extension type; an object of this class is an
 * ASN.1 sequence consisting only of an OID indicating the model to use.
 */

public class ValidityModel extends CertificateExtension
{
	// The ASN.1 object identifier of the validity model
	private Asn1ObjectIdentifier model;

	/**
	 * The constructor reads the encoded model extension.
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
	public ValidityModel(Asn1ObjectIdentifier extensionId, boolean critical,
		Asn1Object value) throws ParseException
	{
		this.extensionId = extensionId;
		this.critical = critical;
		this.value = value;
		// The validity model is a sequence with just one OID specifying the
		// type of model being used
		if (!(value instanceof Asn1Sequence))
			throw new ParseException("ValidityModel must be SEQUENCE, not " +
				value, 0);
		// Only element 0 is read and later elements are ignored. A non-OID first element fails
		// with ClassCastException.
		Asn1ObjectIdentifier oid =
			(Asn1ObjectIdentifier)((Asn1Sequence)value).get(0);
		this.model = oid;
		// A model other than CHAIN_MODEL_ID is still accepted. It is only logged at debug level and
		// does not raise a ParseException.
		if (!oid.matches(Asn1ObjectIdentifier.CHAIN_MODEL_ID))
			Log.log("validity model not equal to chain." + oid, LogFormatter.DEBUG);
	}

	/**
	 * Create a textual representation of this extension.
	 *
	 * @param baseIndent
	 *            the indent of the object
	 * @param firstIndent
	 *            data preceeding this object has been printed on the same line,
	 *            so no indent must be printed before the first, but only before
	 *            subsequent, lines
	 */
	@Override
	public String format(String baseIndent, boolean firstIndent)
		throws ParseException
	{
		StringBuffer result = new StringBuffer();
		if (firstIndent)
			result.append(baseIndent);
		// The model OID prints on one line without braces. baseIndent appears only when
		// firstIndent is set.
		result.append(model);
		return result.toString();
	}
}
