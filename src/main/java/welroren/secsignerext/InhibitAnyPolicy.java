package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

public class InhibitAnyPolicy extends CertificateExtension
{
    private BigInteger skipCerts = null;

    public InhibitAnyPolicy(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value) throws ParseException
    {
        this.extensionId = extensionId;
        this.critical = critical;
        this.value = value;
        // value must be an Asn1Integer. It is kept as a BigInteger, so large values are not
        // truncated.
        skipCerts = ((Asn1Integer)value).getValue();
    }

    @Override
    public String format(String indent, boolean leadIndent) throws ParseException
    {
        // Ignores indent and leadIndent; the output is a single line.
        StringBuffer sb = new StringBuffer();
        sb.append("SkipCerts = ");
        sb.append(skipCerts);
        return sb.toString();
    }
}
