/*
 * Wraps the additional-information certificate extension. It stores the id, criticality and raw
 * value in the inherited fields and keeps the value's text for format.
 */
package welroren.secsignerext;

import java.text.ParseException;

/**
 * The additional information extension: a DirectoryString.
 */
public class AdditionalInfoExtension extends CertificateExtension
{
    private String text;

    public AdditionalInfoExtension(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
        throws ParseException
    {
        this.extensionId = extensionId;
        this.critical = critical;
        this.value = value;
        // Taken once at construction; format never reparses value.
        text = value.toString();
    }

    @Override
    public String format(String indent, boolean newline) throws ParseException
    {
        return (newline ? indent : "") + text;
    }
}
