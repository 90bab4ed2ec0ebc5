/*
 * Wraps an extension whose value must be an Asn1ObjectIdentifier, failing on the cast otherwise,
 * and prints that identifier's text after the indent when newline is true.
 */
package welroren.secsignerext;

import java.text.ParseException;

/**
 * Extension whose value is a single OBJECT IDENTIFIER.
 */
public class OidExtension extends CertificateExtension
{
    private Asn1ObjectIdentifier oid;

    public OidExtension(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
        throws ParseException
    {
        this.extensionId = extensionId;
        this.critical = critical;
        this.value = value;
        oid = (Asn1ObjectIdentifier)value;
    }

    @Override
    public String format(String indent, boolean newline) throws ParseException
    {
        return (newline ? indent : "") + oid.toString();
    }
}
