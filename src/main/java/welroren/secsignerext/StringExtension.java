/*
 * Certificate extension whose value is printed as the string form of its ASN.1 value, captured
 * once at construction.
 */
package welroren.secsignerext;

import java.text.ParseException;

public class StringExtension extends CertificateExtension
{
	private String text;

	
	public StringExtension(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value) throws ParseException
	{
	    this.extensionId = extensionId;
	    this.critical = critical;
	    this.value = value;
	    // The text is captured once here. toText prints this captured text, not value.
	    text = value.toString();
	}

    @Override
    public String format(String indent, boolean leadIndent) throws ParseException
    {
        StringBuffer sb = new StringBuffer();
        // Only the lead indent is added; any lines inside the text keep the layout that
        // value.toString gave them.
        if (leadIndent)
            sb.append(indent);
        sb.append(text);
        return sb.toString();
    }
}
