package welroren.secsignerext;

import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Encapsulation of the Certificate Attributes Extension. This consists of a
 * sequence of attributes, each of which has an OID and a sequence of values.
 */

public class CertificateAttributes extends CertificateExtension
{
	// These attributes are noted separately
	private Date dateOfBirth;
	private String placeOfBirth, gender, countryOfCitizenship;
	/**
	 * The table is keyed by OID, so a repeated attribute OID replaces the earlier value set.
	 */
	private Hashtable<Asn1ObjectIdentifier, Asn1Sequence> attributes;

	/**
	 * Encapsulate an object of the certificate attributes class
	 * 
	 * @param extensionId the extension ID found in the certificate
	 * @param critical whether this extension is marked as critical
	 * @param value the actual value of this extension
	 * @throws ParseException in case the extension object is malformed
	 */
	public CertificateAttributes(Asn1ObjectIdentifier extensionId,
		boolean critical, Asn1Object value)
		throws ParseException
	{
		this.extensionId = extensionId;
		this.critical = critical;
		this.value = value;
		// The Certificate Attributes Extension is an ASN.1 sequence of
		// sequences, consisting of the OID and an ASN.1 sequence containing
		// the attribute value
		attributes = new Hashtable<Asn1ObjectIdentifier, Asn1Sequence>();
		Asn1Sequence attrSequence = (Asn1Sequence)value;
		for (int i = 0; i < attrSequence.size(); i++)
		{
			Asn1Sequence attribute = (Asn1Sequence)attrSequence.get(i);
			Asn1ObjectIdentifier oid =
				(Asn1ObjectIdentifier)attribute.get(0);
			// Each attribute is a two-item SEQUENCE: the OID, then a SEQUENCE of values. All
			// values stay in the table, but only the first feeds the separate fields below.
			Asn1Sequence values = (Asn1Sequence)attribute.get(1);
			attributes.put(oid, values);
			// Create the certificate attribute object
			Asn1Object attribObject = values.get(0);
			if (oid.matches(Asn1ObjectIdentifier.DATE_OF_BIRTH))
				dateOfBirth = ((Asn1Time)attribObject).getDate();
			else if (oid.matches(Asn1ObjectIdentifier.PLACE_OF_BIRTH))
				placeOfBirth = attribObject.toString();
			else if (oid.matches(Asn1ObjectIdentifier.GENDER))
				gender = attribObject.toString();
			else if (oid.matches(Asn1ObjectIdentifier.COUNTRY_OF_CITIZENSHIP))
				countryOfCitizenship = attribObject.toString();
		}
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
	 * @return the formatted certificate attributes
	 * @throws ParseException
	 */
	@Override
	public String format(String baseIndent, boolean firstIndent)
		throws ParseException
	{
		String indent = baseIndent + "    ";
		StringBuffer result = new StringBuffer();
		if (firstIndent)
			result.append(baseIndent);
		result.append("{\n");
		// Hashtable enumeration order differs from certificate order and may change between runs.
		for (Enumeration e = attributes.keys(); e.hasMoreElements();)
		{
			Asn1ObjectIdentifier oid =
				(Asn1ObjectIdentifier)e.nextElement();
			result.append(oid.format(indent, true));
			result.append(" = ");
			Asn1Sequence extValues = attributes.get(oid);
			// Several values for one OID are appended with nothing between them.
			for (int i = 0; i < extValues.size(); i++)
			{
				Asn1Object extValue = extValues.get(i);
				String strValue = null;
				if (oid.matches(Asn1ObjectIdentifier.DATE_OF_BIRTH))
					strValue = ((Asn1Time)extValue).formatDate(indent, false);
				else
					strValue = extValue.format(indent, false);
				result.append(strValue);
			}
			result.append('\n');
		}
		// Unlike the other formatters here, this one ends with a newline after the closing brace.
		result.append(baseIndent);
		result.append("}\n");
		return result.toString();
	}
}
