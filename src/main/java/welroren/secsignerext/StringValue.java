/*
 * Turns the extension value into a string once, in the constructor, and format returns that text,
 * with indent in front only when newline is true. Unlike the other string classes here, it keeps
 * the id passed in.
 */
package welroren.secsignerext;

import java.text.ParseException;

public class StringValue extends CertificateExtension {

    private String text;


    public StringValue(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value) throws ParseException {
        this.extensionId = extensionId;
        this.critical = critical;
        this.value = value;
        this.text = value.toString();
    }



    @Override
    public String format(String indent, boolean newline) throws ParseException {
        StringBuffer buffer = new StringBuffer();

        if (newline)
            buffer.append(indent);

        buffer.append(text);

        return buffer.toString();
    }

}
