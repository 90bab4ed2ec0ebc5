/*
 * Holds a time stamp response: a status plus an optional token parsed from the second element of
 * the sequence. Every data getter first checks that a token exists and then delegates to it.
 * Callers therefore get a ParseException, not a null, when the response carries only a status.
 * Encoding and lengths come from the stored sequence, and format prints the status and, if
 * present, the token.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Date;

public class TimeStampResponse extends Asn1Object implements Encodable
{
    private TimeStampToken token;
    private Asn1Sequence sequence;
    private PkiStatusInfo status;

    protected TimeStampResponse(Asn1Sequence seq) throws ParseException
    {
        init(seq);
    }

    /**
     * Element 0 must be a sequence holding the status. A second element is optional, and any
     * elements after it are ignored. An IOException from the token becomes a ParseException
     * without its message, while a ParseException from the token passes through unchanged.
     */
    private final void init(Asn1Sequence seq) throws ParseException
    {
        sequence = seq;
        status = new PkiStatusInfo((Asn1Sequence)seq.get(0));
        if (seq.size() > 1)
        {
            try
            {
                token = new TimeStampToken((Asn1Sequence)seq.get(1));
            }
            catch (IOException e)
            {
                throw new ParseException("Cannot parse TimeStampToken.", 0);
            }
        }
    }

    /**
     * Every guard uses the same message, so the text does not tell which getter failed.
     */
    public Date getGenTime() throws ParseException
    {
        if (null == token)
            throw new ParseException("No time stamp token", 0);
        return token.getTstInfo().getGenTime();
    }

    public MessageImprint getMessageImprint() throws ParseException
    {
        if (null == token)
            throw new ParseException("No time stamp token", 0);
        return token.getTstInfo().getMessageImprint();
    }

    public AttributeSet getSignedAttributes() throws ParseException
    {
        if (null == token)
            throw new ParseException("No time stamp token", 0);
        return token.getSignerInfo().getSignedAttributes();
    }

    public AttributeSet getUnsignedAttributes() throws ParseException
    {
        if (null == token)
            throw new ParseException("No time stamp token", 0);
        return token.getSignerInfo().getUnsignedAttributes();
    }

    public X509Certificate2 getSignerCertificate() throws ParseException
    {
        if (null == token)
            throw new ParseException("No time stamp token", 0);
        return token.getSignerCertificate();
    }

    /**
     * Passes 0 to the token, the same argument TimeStampResp uses for a bare token.
     */
    public X509Certificate2[] getCertificates() throws ParseException
    {
        if (null == token)
            throw new ParseException("No time stamp token", 0);
        return token.getCertificates(0);
    }

    public RevocationInfo getRevocationInfo() throws ParseException
    {
        if (null == token)
            throw new ParseException("No time stamp token", 0);
        return token.getRevocationInfo(0);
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

    /**
     * The token section is left out entirely when there is no token, so the output then shows only
     * the status.
     */
    @Override
    public String format(String indent, boolean leadIndent) throws ParseException
    {
        String indentNext = indent + "    ";
        StringBuffer result = new StringBuffer();
        if (leadIndent)
            result.append(indent);
        result.append("{\n");
        result.append(indentNext + "status =\n");
        result.append(status.toText(indentNext, true) + '\n');
        if (token != null)
        {
            result.append(indentNext + "time stamp token =\n");
            result.append(token.toText(indentNext, true) + '\n');
        }
        result.append(indent + "}");
        return result.toString();
    }
}
