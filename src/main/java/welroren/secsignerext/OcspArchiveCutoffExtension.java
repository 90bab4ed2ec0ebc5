/*
 * Holds an archive cutoff extension whose value must be an Asn1Time. The date is read once in the
 * constructor and printed with Date.toString, after the indent when newline is true.
 */
package welroren.secsignerext;

import java.text.ParseException;
import java.util.Date;

/**
 * The OCSP archive cutoff extension: a GeneralizedTime.
 */
public class OcspArchiveCutoffExtension extends CertificateExtension
{
    private Date cutoff;

    public OcspArchiveCutoffExtension(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
        throws ParseException
    {
        this.extensionId = extensionId;
        this.critical = critical;
        this.value = value;
        cutoff = ((Asn1Time)value).getDate();
    }

    @Override
    public String format(String indent, boolean newline) throws ParseException
    {
        return (newline ? indent : "") + cutoff;
    }
}
