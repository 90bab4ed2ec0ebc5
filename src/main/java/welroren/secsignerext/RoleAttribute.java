package welroren.secsignerext;

import java.text.ParseException;

/**
 * A class for the Role Extension; an object of this class is an ASN.1
 * sequence containing the attribute information.
 */

public class RoleAttribute extends CertificateExtension
{
	private GeneralName authority, roleName;

	/**
	 * The constructor reads the encoded attribute.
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
	public RoleAttribute(Asn1ObjectIdentifier extensionId,
		boolean critical, Asn1Object value) throws ParseException
	{
		this.extensionId = extensionId;
		this.critical = critical;
		this.value = value;
		// The role attribute is a SEQUENCE with up to two tagged GeneralName
		// values
		if (!(value instanceof Asn1Sequence))
			throw new ParseException("Attribute Role must be SEQUENCE, not " +
				value, 0);
		Asn1Sequence roleAttribute = (Asn1Sequence)value;
		// Element 0 is either the optional [0] authority or, when that is absent, the [1] role
		// name.
		Asn1TaggedObject taggedName = 
			(Asn1TaggedObject)roleAttribute.get(0);
		if (taggedName.getTagNumber() == 0)
		{
			this.authority = new GeneralName(
				(Asn1TaggedObject)taggedName.getObject());
			// Once an authority is present, the role name has to be the second element.
			taggedName = 
				(Asn1TaggedObject)roleAttribute.get(1);
		}
		// Any tag other than 1 at this point is rejected, including a second [0].
		if (taggedName.getTagNumber() != 1)
			throw new ParseException("Invalid tag " + taggedName.getTagNumber() +
				" in attribute Role: " + roleAttribute, 0);
		this.roleName = new GeneralName((Asn1TaggedObject)taggedName.getObject());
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
	 * @return a textual representation of the role attribute
	 */
	@Override
	public String format(String baseIndent, boolean firstIndent)
	{
		StringBuffer result = new StringBuffer();
		String indent = baseIndent + "    ";

		if (firstIndent)
			result.append(baseIndent);
		result.append("{\n");
		// authority is null when the [0] element was absent. roleName is always set once
		// construction succeeds.
		if (authority != null)
			result.append(indent + "Role authority: " + authority + '\n');
		result.append(indent + "Role name: " + roleName + '\n');
		result.append(baseIndent + "}");
		return result.toString();
	}
}
