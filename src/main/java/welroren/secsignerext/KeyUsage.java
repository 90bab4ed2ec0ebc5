/*
 * Unpacks a key usage bit string into nine flags at construction. format renders the flags that
 * are set as a list of descriptions, one per line.
 */
package welroren.secsignerext;

import java.text.ParseException;

public class KeyUsage extends CertificateExtension
{
	private boolean digitalSignature,
	                nonRepudiation,
	                keyEncipherment,
	                dataEncipherment,
	                keyAgreement,
	                keyCertSign,
	                crlSign,
	                encipherOnly,
	                decipherOnly;
	
	public KeyUsage(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value) throws ParseException
	{
	    this.extensionId = extensionId;
	    this.critical = critical;
	    this.value = value;
	    
	    Asn1BitString bitString = (Asn1BitString) value;
	    // Bits run from the most significant bit of the first byte: 0x80 is digitalSignature and
	    // 0x01 is encipherOnly. A first byte of 0xA0 therefore sets digitalSignature and
	    // keyEncipherment. An empty byte array would make this index throw.
	    byte b = bitString.getBytes()[0];
	    digitalSignature = (b & 0x80) > 0;
	    nonRepudiation = (b & 0x40) > 0;
	    keyEncipherment = (b & 0x20) > 0;
	    dataEncipherment = (b & 0x10) > 0;
	    keyAgreement = (b & 0x08) > 0;
	    keyCertSign = (b & 0x04) > 0;
	    crlSign = (b & 0x02) > 0;
	    encipherOnly = (b & 0x01) > 0;
	    // decipherOnly is the ninth bit, which lies in the second byte, so it is read through
	    // isBitSet and not from the first byte.
	    decipherOnly = bitString.isBitSet(8);
	}
	
	public boolean isCertSign()
	{
	    return keyCertSign;
	}
	
	@Override
	public String format(String indent, boolean leadIndent) throws ParseException
	{
		StringBuffer result = new StringBuffer();
		String indentNext = indent + "    ";
		
		if (leadIndent)
			result.append (indent);

		if (digitalSignature)
		{
			result.append ("Generation of digital signatures");
			result.append ('\n');
			result.append (indentNext);
		}
	
		if (nonRepudiation)
		{
			result.append ("Generation of non-repudiation signatures");
			result.append ('\n');
			result.append (indentNext);
		}
	
		if (keyEncipherment)
		{
			result.append ("Encipherment of symmetric keys");
			result.append ('\n');
			result.append (indentNext);
		}
	
		if (dataEncipherment)
		{
			result.append ("Direct data encipherment");
			result.append ('\n');
			result.append (indentNext);
		}
	
		if (keyAgreement)
		{
			result.append ("Key agreement for Diffie/Hellman keys");
			result.append ('\n');
			result.append (indentNext);
		}
	
		if (keyCertSign)
		{
			result.append ("Generation of certificate signatures");
			result.append ('\n');
			result.append (indentNext);
		}
	
		if (crlSign)
		{
			result.append ("Generation of signatures for certificate revocation lists");
			result.append ('\n');
			result.append (indentNext);
		}
		
		if (encipherOnly)
		{
			result.append ("Enciphering data while performing key agreement.");
			result.append ('\n');
			result.append (indentNext);
		}

		if (decipherOnly)
		{
			result.append ("Deciphering data while performing key agreement.");
			result.append ('\n');
			result.append (indentNext);
		}
		
		// Each description is followed by a newline and indentNext, ready for the next one, and
		// this cut removes that tail after the last one. With no flag set, the buffer holds at
		// most indent, which is shorter than indentNext. Nothing is then cut, and the result is
		// indent or empty.
		if (result.length() > indentNext.length())
			result.setLength (result.length() - indentNext.length() - 1);
		return result.toString();
	}
	
}
