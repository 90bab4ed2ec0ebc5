/*
 * Parses the signer location attribute's single value into up to three strings: country, locality
 * and a comma-joined postal address. Each is chosen by its context tag. format prints only the
 * fields that were present and leaves the others out.
 */
package welroren.secsignerext;

import java.text.ParseException;

/**
 * The signer location attribute.
 * <pre>
 *   SignerLocation ::= SEQUENCE {
 *       countryName    [0] DirectoryString OPTIONAL,
 *       localityName   [1] DirectoryString OPTIONAL,
 *       postalAdddress [2] PostalAddress OPTIONAL }
 *
 *   PostalAddress ::= SEQUENCE SIZE(1..6) OF DirectoryString
 * </pre>
 */
public class SignerLocationAttribute extends Attribute
{
    private String country;
    private String locality;
    private String postalAddress;

    public SignerLocationAttribute(Asn1Sequence attrValues) throws ParseException
    {
        super(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.SIGNER_LOCATION_OID), attrValues);
        // Exactly one attribute value is accepted; zero or several values throw.
        if (attrValues.size() != 1)
            throw new ParseException("SignerLocation attribute shall have only one value.", 0);
        Asn1Sequence location = (Asn1Sequence)attrValues.get(0);
        for (int i = 0; i < location.size(); i++)
        {
            Asn1TaggedObject tagged = (Asn1TaggedObject)location.get(i);
            // getObject takes the content inside the tag; each field is then stored as that
            // object's toString.
            Asn1Object value = tagged.getObject();
            // A repeated tag overwrites the value stored for the earlier one.
            switch (tagged.getTagNo())
            {
                case 0:
                    country = value.toString();
                    break;
                case 1:
                    locality = value.toString();
                    break;
                case 2:
                    // Address lines are joined with ", ": the lines "Main St 1" and "Springfield"
                    // give "Main St 1, Springfield".
                    StringBuffer sb = new StringBuffer();
                    for (int j = 0; j < ((Asn1Sequence)value).size(); j++)
                        sb.append(j > 0 ? ", " : "").append(((Asn1Sequence)value).get(j));
                    postalAddress = sb.toString();
                    break;
                default:
                    // Any tag other than 0, 1 or 2 stops parsing, with the element index as the
                    // error offset.
                    throw new ParseException("Unknown tag in SignerLocation: " + tagged.getTagNo(), i);
            }
        }
    }

    @Override
    public String format(String indent, boolean first) throws ParseException
    {
        String indent1 = indent + "    ";
        StringBuffer sb = new StringBuffer();
        if (first)
            sb.append(indent);
        sb.append("{\n");
        sb.append(getAttrType().format(indent1, true) + '\n');
        if (null != country)
            sb.append(indent1 + "country = " + country + '\n');
        if (null != locality)
            sb.append(indent1 + "locality = " + locality + '\n');
        if (null != postalAddress)
            sb.append(indent1 + "postal address = " + postalAddress + '\n');
        sb.append(indent + "}");
        return sb.toString();
    }
}
