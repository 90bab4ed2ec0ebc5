package welroren.secsignerext;

import java.text.ParseException;

/**
 * A class for the Signature Creator Product Attribute; an object of this class
 * is an ASN.1 sequence containing the attribute information.
 */

public class SigCreatorProduct extends Attribute
{
	private String productName;
	private String productVersion;

	/**
	 * The constructor reads the attribute sequence, extracting the product
	 * name and version.
	 *
	 * @param attrTypeAndValue
	 *            the attribute type and value
	 * @throws ParseException
	 */
	public SigCreatorProduct(Asn1Sequence attrTypeAndValue)
		throws ParseException
	{
		// The attribute type is fixed to PRODUCT_ATTR_ID, whatever the input holds.
		super(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.PRODUCT_ATTR_ID),
			attrTypeAndValue);
		// The Signature Creator Product Attribute consists of two strings, one
		// providing the name and the other the version of the product
		if (attrTypeAndValue.size() != 2)
		{
			throw new ParseException("SigCreatorProduct size " +
				attrTypeAndValue.size(), 0);
		}
		// Each element is a two-item SEQUENCE of an OID and a value. The value is kept only as its
		// toString text.
		for (int i = 0; i < attrTypeAndValue.size(); i++)
		{
			Asn1Sequence tSequence = (Asn1Sequence)attrTypeAndValue.get(i);
			if (tSequence.size() != 2)
			{
				throw new ParseException("SigCreatorProduct attribute " + i +
					" size " + tSequence.size(), 0);
			}
			Asn1ObjectIdentifier oid = (Asn1ObjectIdentifier)tSequence.get(0);
			Asn1Object keyValue = tSequence.get(1);
			String value = keyValue.toString();
			// Element order does not matter. A repeated OID overwrites the earlier value, so two
			// name entries leave productVersion null.
			if (oid.matches(Asn1ObjectIdentifier.PRODUCT_NAME_ID))
				productName = value;
			else if (oid.matches(Asn1ObjectIdentifier.PRODUCT_VERSION_ID))
				productVersion = value;
			else
			{
				// Any OID other than the name and version OIDs makes the whole attribute invalid.
				throw new ParseException("SigCreatorProduct attribute " + i +
					" OID " + oid, 0);
			}
		}
	}

	/**
	 * Get the name of this product.
	 * 
	 * @return the product name
	 */
	public String getProductName()
	{
		return productName;
	}

	/**
	 * Get the version of this product.
	 * 
	 * @return the product version
	 */
	public String getProductVersion()
	{
		return productVersion;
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
	 * @return the formatted Signature Creator Product Attribute
	 */
	@Override
	public String format(String baseIndent, boolean firstIndent)
	{
		String indent = baseIndent + "    ";
		StringBuffer result = new StringBuffer();

		if (firstIndent)
			result.append(baseIndent);
		result.append("{\n");
		// The type is formatted with firstIndent set to true, so it prints its own indent.
		result.append(getAttrType().format(indent, true) + '\n');
		result.append(indent + new Asn1ObjectIdentifier(Asn1ObjectIdentifier.PRODUCT_NAME_ID) +
			" = " + productName + '\n');
		result.append(indent + new Asn1ObjectIdentifier(Asn1ObjectIdentifier.PRODUCT_VERSION_ID) +
			" = " + productVersion + '\n');
		result.append(baseIndent + "}");
		return result.toString();
	}
}
