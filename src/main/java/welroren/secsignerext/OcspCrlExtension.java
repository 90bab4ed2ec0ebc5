/*
 * Reads a CrlID SEQUENCE of tagged fields into URL text, CRL number and time, each left null when
 * absent, and prints only the fields that are present inside braces.
 */
package welroren.secsignerext;

import java.text.ParseException;

/**
 * The OCSP CRL reference extension.
 * <pre>
 *   CrlID ::= SEQUENCE {
 *       crlUrl    [0] EXPLICIT IA5String OPTIONAL,
 *       crlNum    [1] EXPLICIT INTEGER OPTIONAL,
 *       crlTime   [2] EXPLICIT GeneralizedTime OPTIONAL }
 * </pre>
 */
public class OcspCrlExtension extends CertificateExtension
{
    private String crlUrl;
    private Asn1Integer crlNum;
    private Asn1Time crlTime;

    public OcspCrlExtension(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
        throws ParseException
    {
        this.extensionId = extensionId;
        this.critical = critical;
        this.value = value;
        Asn1Sequence seq = (Asn1Sequence)value;
        // Fields may come in any order, and a repeated tag overwrites the earlier value; every
        // element must be an Asn1TaggedObject.
        for (int i = 0; i < seq.size(); i++)
        {
            Asn1TaggedObject tagged = (Asn1TaggedObject)seq.get(i);
            switch (tagged.getTagNo())
            {
                case 0:
                    crlUrl = tagged.getObject().toString();
                    break;
                case 1:
                    crlNum = (Asn1Integer)tagged.getObject();
                    break;
                case 2:
                    crlTime = (Asn1Time)tagged.getObject();
                    break;
                default:
                    // A tag other than 0, 1 or 2 rejects the whole extension, with the element's
                    // index as error offset; for example, 2 marks the third element.
                    throw new ParseException("Unknown tag in CrlID: " + tagged.getTagNo(), i);
            }
        }
    }

    @Override
    public String format(String indent, boolean newline) throws ParseException
    {
        // Fields are indented four spaces past the closing brace; for example, indent "  " puts
        // them at six spaces.
        String indent1 = indent + "    ";
        StringBuffer sb = new StringBuffer();
        if (newline)
            sb.append(indent);
        sb.append("{\n");
        if (null != crlUrl)
            sb.append(indent1 + "crlUrl = " + crlUrl + '\n');
        if (null != crlNum)
            sb.append(indent1 + "crlNum = " + crlNum.getValue() + '\n');
        if (null != crlTime)
            sb.append(indent1 + "crlTime = " + crlTime.getDate() + '\n');
        sb.append(indent + "}");
        return sb.toString();
    }
}
