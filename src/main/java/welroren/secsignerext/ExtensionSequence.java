package welroren.secsignerext;

import java.text.ParseException;
import java.util.Vector;

/**
 * Encapsulation of a sequence of properties, each of which has an OID and an
 * optional value.
 */

public class ExtensionSequence extends CertificateExtension
{
	private MonetaryValue monetaryValue;
	private QualifiedStatements qualifiedStatements;
	private boolean specialOidFound;

	/**
	 * Encapsulate an object of class Property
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
	public ExtensionSequence(Asn1ObjectIdentifier extensionId,
		boolean critical, Asn1Object value)
		throws ParseException
	{
		this.extensionId = extensionId;
		this.critical = critical;
		this.value = value;
		// The cast throws ClassCastException, not ParseException, when the value is not a
		// SEQUENCE. Each element must be a SEQUENCE whose first item is an OID.
		Asn1Sequence propertySequence = (Asn1Sequence)value;
		for (int i = 0; i < propertySequence.size(); i++)
		{
			// Each entry holds the OID and either its extension or null. entry[1] stays null when
			// the property has only an OID, and format relies on that to drop the " = " part.
			Object[] entry = new Object[2];
			entries.add(entry);
			Asn1Sequence property = (Asn1Sequence)propertySequence.get(i);
			Asn1ObjectIdentifier oid =
				(Asn1ObjectIdentifier)property.get(0);
			// The flag is OR-accumulated, so once any property matches one of the three OIDs it
			// stays true.
			specialOidFound |=
				oid.matches(Asn1ObjectIdentifier.QC_COMPLIANCE)
				|| oid.matches(Asn1ObjectIdentifier.QC_SSCD)
				|| oid.matches(Asn1ObjectIdentifier.QC_SYNTAX_V2);
			entry[0] = oid;
			if (property.size() > 1)
			{
				Asn1Object subObject = property.get(1);
				// Create the extension object for the value and remember the
				// known ones in the appropriate fields
				try
				{
					// Any failure while building the sub-extension, including runtime exceptions,
					// is rethrown as a ParseException at offset 0.
					CertificateExtension subExt =
						CertificateExtension.create(subObject, oid, critical,
						false);
					entry[1] = subExt;
					// If several properties yield the same type, the last one wins.
					if (subExt instanceof MonetaryValue)
						monetaryValue = (MonetaryValue)subExt;
					if (subExt instanceof QualifiedStatements)
						qualifiedStatements = (QualifiedStatements)subExt;
				}
				catch (Exception e)
				{
					throw new ParseException("qcs " + e, 0);
				}
			}
		}
	}

	/**
	 * Get the ID of this class.
	 *
	 * @return the extension sequence id
	 */
	@Override
	public Asn1ObjectIdentifier getExtensionId()
	{
		// A fresh identifier is built on each call; it does not return the extensionId passed to
		// the constructor.
		return new Asn1ObjectIdentifier(Asn1ObjectIdentifier.EXTENSION_SEQUENCE_ID);
	}
	/**
	 * Check if the sequence contains one or more of the special OIDs.
	 *
	 * @return true if a special OID has been found, false otherwise.
	 */
	public boolean hasSpecialOid()
	{
		return specialOidFound;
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
		StringBuffer result = new StringBuffer();
		String indent = baseIndent + "    ";
		String subIndent = indent + "    ";

		if (firstIndent)
			result.append(baseIndent);
		result.append("{\n");
		for (int i = 0; i < entries.size(); i++)
		{
			Object[] entry = entries.get(i);
			result.append(indent);
			result.append(((Asn1ObjectIdentifier)entry[0]).toString());
			Asn1Object subObject = (Asn1Object)entry[1];
			if (null != subObject)
			{
				result.append(" = ");
				result.append(subObject.format(subIndent, false));
			}
			result.append("\n");
		}
		result.append(baseIndent + "}");
		return result.toString();
	}

	// Variable declarations

	/** The Property entries stored in this sequence */
	private Vector<Object[]> entries = new Vector<Object[]>();
}
