/*
 * Decodes the first octet of a cert-type bit string into three flags and formats the set ones as
 * space-separated labels. The pad-bit count limits which bits are read: the top bit always, the
 * 0x40 bit only with fewer than 7 pad bits, and the 0x04 bit only with fewer than 3.
 */
package welroren.secsignerext;

import java.text.ParseException;

public class NetscapeCertType extends CertificateExtension {

    private boolean sslClient = false;
    private boolean sslServer = false;
    private boolean sslCa = false;


    public NetscapeCertType(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value) throws ParseException {
        this.extensionId = extensionId;
        this.critical = critical;
        this.value = value;

        Asn1BitString bitString = (Asn1BitString) value;
        int noOfPadBits = bitString.getPadBits();
        // Only the first byte is examined, so an empty bit string makes this index throw.
        byte octet = (bitString.getBytes())[0];
        sslClient = (octet & 0x80) > 0;
        if (noOfPadBits < 7)
            sslServer = (octet & 0x40) > 0;
        if (noOfPadBits < 3)
            sslCa = (octet & 0x04) > 0;
    }


    @Override
    public Asn1ObjectIdentifier getExtensionId() {
        return new Asn1ObjectIdentifier(Asn1ObjectIdentifier.NETSCAPE_CERT_TYPE_OID);
    }


    @Override
    public String format(String indent, boolean newline) throws ParseException {
        StringBuffer buffer = new StringBuffer();

        if (newline)
            buffer.append(indent);

        if (sslClient)
          buffer.append("SSL-client ");

        if (sslServer)
          buffer.append("SSL-server ");

        if (sslCa)
          buffer.append("SSL-CA");

        return buffer.toString();
    }

}
