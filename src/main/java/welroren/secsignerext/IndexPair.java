/*
 * Decodes an integer extension value into two 16-bit indices at construction and prints them.
 */
package welroren.secsignerext;

import java.text.ParseException;

public class IndexPair extends CertificateExtension
{

    private int certIndex;
    
    private int keyIndex;

    
	public IndexPair(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value) throws ParseException
	{
	    this.extensionId = extensionId;
	    this.critical = critical;
	    this.value = value;
	    
	    // intValue keeps the low 32 bits. The low half becomes certIndex and the next 16 bits
	    // keyIndex, so 0x00030002 gives certIndex 2 and keyIndex 3. Masking after the shift drops
	    // any sign extension.
	    int num = ((Asn1Integer)value).getValue().intValue();
	    certIndex = num & 0xffff;
	    keyIndex = (num >> 16) & 0xffff;
	}
	
    /**
     * @see CertificateExtension#format(String, boolean)
     */
    @Override
    public String format(String indent, boolean leadIndent) throws ParseException
    {
        StringBuffer sb = new StringBuffer();
        if (leadIndent)
            sb.append(indent);
        
        sb.append("certIndex = " + certIndex + ", keyIndex = " + keyIndex);
        return sb.toString();
    }
	
}
