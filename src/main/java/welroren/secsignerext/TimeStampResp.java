/*
 * Accepts either a bare time stamp token or a full time stamp response, parsed from a stream or
 * from a decoded ASN.1 object. At construction it copies the generation time, imprint,
 * certificates, attributes and revocation info out of that object. The constructor tries the token
 * form first and falls back to the response form, and loadFields then reads the fields according
 * to kind. Encoding, lengths and text output are passed to whichever object was parsed.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Date;

public class TimeStampResp extends Asn1Object
{
    private Asn1Object content;
    private byte[] imprintBytes;
    private Date genTime;
    private X509Certificate2 signerCert;
    private X509Certificate2[] certificates;
    private AttributeSet signedAttributes;
    private AttributeSet unsignedAttributes;
    private RevocationInfo crls;
    // 6: time stamp token, 0: time stamp response
    private int kind;
    private boolean ready = false;

    public TimeStampResp(InputStream stream) throws IOException, ParseException
    {
        this(Asn1Parser.parse(stream));
    }

    /**
     * Any exception from the token attempt, including a ClassCastException when object is not a
     * sequence, triggers the fallback. Only the second failure's message reaches the
     * ParseException.
     */
    public TimeStampResp(Asn1Object object) throws ParseException
    {
        try
        {
            content = new TimeStampToken((Asn1Sequence)object);
            kind = 6;
        }
        catch (Exception e)
        {
            try
            {
                content = new TimeStampResponse((Asn1Sequence)object);
                kind = 0;
            }
            catch (Exception e1)
            {
                throw new ParseException(Messages.get(90000096) + e1.getMessage(), 0);
            }
        }
        loadFields();
    }

    /**
     * Failures here propagate out of the constructor. For a response, every TimeStampResponse
     * getter throws when the response holds no token, so a response with only a status cannot be
     * loaded. For a token, getSignerInfo throws unless there is exactly one SignerInfo.
     */
    private final void loadFields() throws ParseException
    {
        switch (kind)
        {
            case 0:
                genTime = ((TimeStampResponse)content).getGenTime();
                imprintBytes = ((TimeStampResponse)content).getMessageImprint().getImprint();
                signerCert = ((TimeStampResponse)content).getSignerCertificate();
                certificates = ((TimeStampResponse)content).getCertificates();
                signedAttributes = ((TimeStampResponse)content).getSignedAttributes();
                unsignedAttributes = ((TimeStampResponse)content).getUnsignedAttributes();
                crls = ((TimeStampResponse)content).getRevocationInfo();
                break;

            case 6:
                TstInfo tstInfo = ((TimeStampToken)content).getTstInfo();
                // Only the token branch tolerates a missing TstInfo; it leaves genTime and
                // imprintBytes null.
                genTime = tstInfo == null ? null : tstInfo.getGenTime();
                imprintBytes = tstInfo == null ? null : tstInfo.getMessageImprint().getImprint();
                signerCert = ((TimeStampToken)content).getSignerCertificate();
                certificates = ((TimeStampToken)content).getCertificates(0);
                signedAttributes = ((TimeStampToken)content).getSignerInfo().getSignedAttributes();
                unsignedAttributes = ((TimeStampToken)content).getSignerInfo().getUnsignedAttributes();
                crls = ((TimeStampToken)content).getRevocationInfo(0);
                break;

            default:
                throw new ParseException(Messages.get(90000096), 0);
        }
    }

    @Override
    public void encode(OutputStream stream) throws IOException
    {
        content.writeTo(stream);
    }

    @Override
    public byte[] getRawBytes()
    {
        return content.getRawBytes();
    }

    @Override
    public long getContentLength()
    {
        return content.contentLength();
    }

    @Override
    public byte[] getEncoded() throws IOException
    {
        return content.getEncoded();
    }

    @Override
    public long getEncodedLength()
    {
        return content.encodedLength();
    }

    /**
     * Falls back to a fixed message naming the class when formatting throws ParseException.
     */
    @Override
    public String toString()
    {
        try
        {
            return toText("", false);
        }
        catch (ParseException e)
        {
            return "Cannot parse this " + getClass().getName();
        }
    }

    @Override
    public String format(String indent, boolean leadIndent) throws ParseException
    {
        return content.toText(indent, leadIndent);
    }
}
