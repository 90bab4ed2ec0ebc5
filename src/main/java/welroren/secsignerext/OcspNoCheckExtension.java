/*
 * Accepts the no-check extension only when its value is an Asn1Null, since the cast fails
 * otherwise. It prints a fixed phrase because that value carries no data.
 */
package welroren.secsignerext;

import java.text.ParseException;

/**
 * The OCSP no check extension: a NULL value.
 */
public class OcspNoCheckExtension extends CertificateExtension
{
    public OcspNoCheckExtension(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
        throws ParseException
    {
        this.extensionId = extensionId;
        this.critical = critical;
        this.value = (Asn1Null)value;
    }

    @Override
    public String format(String indent, boolean newline) throws ParseException
    {
        return (newline ? indent : "") + "no revocation check";
    }
}
