/*
 * Keeps the acceptable-responses SEQUENCE and prints its elements on one line, separated by
 * commas, each through its own toString.
 */
package welroren.secsignerext;

import java.text.ParseException;

/**
 * The OCSP acceptable responses extension: a SEQUENCE OF OBJECT IDENTIFIER.
 */
public class OcspResponseExtension extends CertificateExtension
{
    private Asn1Sequence responseTypes;

    public OcspResponseExtension(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
        throws ParseException
    {
        this.extensionId = extensionId;
        this.critical = critical;
        this.value = value;
        responseTypes = (Asn1Sequence)value;
    }

    @Override
    public String format(String indent, boolean newline) throws ParseException
    {
        StringBuffer sb = new StringBuffer();
        if (newline)
            sb.append(indent);
        // An empty sequence prints only the indent; a separator goes before every element after
        // the first, giving for example "a, b, c".
        for (int i = 0; i < responseTypes.size(); i++)
            sb.append(i > 0 ? ", " : "").append(responseTypes.get(i));
        return sb.toString();
    }
}
