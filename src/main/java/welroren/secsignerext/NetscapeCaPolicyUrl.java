package welroren.secsignerext;

import java.text.ParseException;

/**
 * The Netscape CA policy URL extension, kept as the text of its value.
 */
public class NetscapeCaPolicyUrl extends CertificateExtension
{
	private String text;

	public NetscapeCaPolicyUrl(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value) throws ParseException
	{
	    this.extensionId = extensionId;
	    this.critical = critical;
	    this.value = value;
	    // The text is captured once here; toText prints it, not value.
	    text = value.toString();
	}
	
	@Override
	public Asn1ObjectIdentifier getExtensionId()
	{
	    // Always reports NETSCAPE_CA_POLICY_URL, whatever id the constructor received, as a new object
	    // on each call.
	    return new Asn1ObjectIdentifier(Asn1ObjectIdentifier.NETSCAPE_CA_POLICY_URL);
	}
	
	
    @Override
    public String format(String indent, boolean leadIndent) throws ParseException
    {
        StringBuffer sb = new StringBuffer();
        if (leadIndent)
            sb.append(indent);
        sb.append(text);
        return sb.toString();
    }
}
