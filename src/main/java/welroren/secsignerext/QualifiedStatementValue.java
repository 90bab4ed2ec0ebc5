package welroren.secsignerext;

import java.text.ParseException;

/**
 * A qualified statement value, kept as given and printed by the value's own printer.
 */
public class QualifiedStatementValue extends CertificateExtension
{
    public QualifiedStatementValue(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
        throws ParseException
    {
        this.extensionId = extensionId;
        this.critical = critical;
        this.value = value;
    }

    @Override
    public String format(String indent, boolean newline) throws ParseException
    {
        return value.format(indent, newline);
    }
}
