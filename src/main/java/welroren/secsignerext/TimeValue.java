/*
 * Casts the extension value to a time object at construction and formats it with that object's
 * toString, preceded by indent only when newline is true. A value of any other type throws
 * ClassCastException in the constructor.
 */
package welroren.secsignerext;

import java.text.ParseException;

public class TimeValue extends CertificateExtension
{

    private Asn1Time time;


    public TimeValue(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
    {
        this.extensionId = extensionId;
        this.critical = critical;
        this.value = value;
        time = (Asn1Time)value;
    }
    
    @Override
    public String format(String indent, boolean newline) throws ParseException {
        StringBuffer buffer = new StringBuffer();

        if (newline)
            buffer.append(indent);

        buffer.append(time.toString());

        return buffer.toString();
    }

}
