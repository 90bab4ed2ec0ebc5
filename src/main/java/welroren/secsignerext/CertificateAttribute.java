package welroren.secsignerext;

import java.text.ParseException;

/**
 * The ESS signing certificate attribute.
 * <pre>
 *   SigningCertificateV2 ::= SEQUENCE {
 *       certs        SEQUENCE OF ESSCertIDv2,
 *       policies     SEQUENCE OF PolicyInformation OPTIONAL }
 * </pre>
 */
public class CertificateAttribute extends Attribute
{
    public CertificateAttribute(Asn1Sequence attrValues) throws ParseException
    {
        super(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.CERT_ATTR_OID), attrValues);
        if (attrValues.size() != 1 || !(attrValues.get(0) instanceof Asn1Sequence)
            || !(((Asn1Sequence)attrValues.get(0)).get(0) instanceof Asn1Sequence))
            throw new ParseException("SigningCertificate attribute shall have one SEQUENCE value.", 0);
    }
}
