package welroren.secsignerext;

public class StringExtension extends CertificateExtension
{
	private String value2;

	
	public StringExtension(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value) throws java.text.ParseException
	{
	    this.extensionId = extensionId;
	    this.critical = critical;
	    this.value = value;
	    // The text is captured once here. toText prints this captured text, not value.
	    value2 = value.toString();
	}

    @Override
    public java.lang.String format(java.lang.String indent, boolean leadIndent) throws java.text.ParseException
    {
        StringBuffer sb = new StringBuffer();
        if (leadIndent)
            sb.append(indent);
        sb.append(value2);
        return sb.toString();
    }
}
