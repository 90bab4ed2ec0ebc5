/*
 * Wraps an ASN.1 sequence of certificates and turns its elements into certificate objects on
 * demand. Elements are not cached: each getCertificate call parses again from the stored sequence,
 * trying an X.509 certificate first and an attribute certificate second. The encoding and length
 * methods all pass straight to the wrapped sequence, so output matches the bytes the set was built
 * from.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

public class CertificateSet extends Asn1Object implements Encodable
{

    private Asn1Sequence sequence;

    public CertificateSet()
    {
        sequence = new Asn1Sequence(false);
    }


    public CertificateSet(Asn1Sequence seq) throws ParseException 
    {
        sequence = seq;
    }


    /**
     * Unwraps by element shape. A plain sequence is parsed, and a tagged element is read as a
     * SEQUENCE (universal tag number 16) and then parsed. Anything else must already be an
     * AttributeCertificateBase, or the cast throws ClassCastException.
     */
    public AttributeCertificateBase getCertificate(int pos) throws ParseException 
    {
        Asn1Object obj = sequence.get(pos);
        if (obj instanceof Asn1Sequence)
            return parseCertificate((Asn1Sequence)obj, pos);

        if (obj instanceof Asn1TaggedObject)
            return parseCertificate((Asn1Sequence)((Asn1TaggedObject)obj).getObject(16), pos);

        return (AttributeCertificateBase)obj;
    }


    /**
     * If both constructors fail, both causes and the hex of the raw element are logged, and the
     * ParseException carries pos as its error offset.
     */
    private final AttributeCertificateBase parseCertificate(Asn1Sequence seq, int pos) throws ParseException
    {
        AttributeCertificateBase cert = null;
        try
        {
            cert = new X509Certificate2(seq);
        }
        catch (Exception e1)
        {
            try
            {
                cert = new AttributeCertificate(seq);
            }
            catch (Exception e2)
            {
                Log.log(e1);
                Log.log(e2);
                Log.log(HexUtil.encode(seq.getRawBytes()));
                throw new ParseException("unknown certificate type in Certificates.", pos);
            }
        }
        return cert;
    }


    public int size() throws ParseException 
    {
        return sequence.size();
    }


    @Override
    public byte[] getEncoded() throws IOException
    {
        return sequence.getEncoded();
    }


    @Override
    public void encode(OutputStream stream) throws IOException
    {
        sequence.writeTo(stream);
    }


    @Override
    public long getEncodedLength()
    {
        return sequence.encodedLength();
    }


    @Override
    public long getContentLength()
    {
        return sequence.contentLength();
    }


    @Override
    public String format(String indent, boolean leadIndent) throws ParseException
    {
        String indentNext = indent + "    ";
        StringBuffer result = new StringBuffer();
        if (leadIndent)
            result.append(indent);
        result.append("{\n");
        for (int i=0; i<size(); i++)
            result.append(getCertificate(i).toText(indentNext, true) + '\n');
        result.append(indent + "}");
        return result.toString();
    }
}
