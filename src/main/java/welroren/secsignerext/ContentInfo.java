/*
 * Wraps a CMS ContentInfo sequence: parse() checks its shape and pulls out the content type and
 * the optional [0] content, and getDecodedContent turns that content into a typed object on first
 * use and caches it. The stream constructor only reads the sequence, so parse() must be called
 * before any getter; the sequence constructor parses at once. encode writes the held sequence, and
 * format prints the type and the decoded content.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;

/**
 * CMS ContentInfo, also used for the encapsulated content info inside SignedData.
 * <pre>
 *   ContentInfo ::= SEQUENCE {
 *       contentType ContentType,
 *       content [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL }
 * </pre>
 */
public class ContentInfo extends Asn1Object
{
    protected Asn1Sequence sequence;
    private Asn1ObjectIdentifier contentType;
    private Asn1Object content;
    private Object decodedContent;

    /**
     * Reads one DER object from the stream; parse() then reads its fields.
     */
    public ContentInfo(InputStream is) throws IOException, ParseException
    {
        Asn1Object obj = Asn1Parser.parse(is);
        if (!(obj instanceof Asn1Sequence))
            throw new ParseException("Invalid ContentInfo class: " + obj.getClass().getName(), 0);
        sequence = (Asn1Sequence)obj;
    }

    public ContentInfo(Asn1Sequence seq) throws ParseException
    {
        sequence = seq;
        parse();
    }

    public void parse() throws ParseException
    {
        // Accepts one or two elements with an OID first; anything else, including an empty
        // sequence, is rejected.
        if (sequence.size() < 1 || sequence.size() > 2 || !(sequence.get(0) instanceof Asn1ObjectIdentifier))
            throw new ParseException("ContentInfo must be SEQUENCE { OID, [0] content }", 0);
        contentType = (Asn1ObjectIdentifier)sequence.get(0);
        // Cleared so that parsing again never leaves content or a cached decoding from an earlier
        // call.
        content = null;
        decodedContent = null;
        if (sequence.size() > 1)
        {
            if (!(sequence.get(1) instanceof Asn1TaggedObject) || ((Asn1TaggedObject)sequence.get(1)).getTagNo() != 0)
                throw new ParseException("ContentInfo content must be tagged [0]", 0);
            // Only the inner object of the [0] wrapper is kept.
            content = ((Asn1TaggedObject)sequence.get(1)).getObject();
        }
    }

    public Asn1ObjectIdentifier getContentType()
    {
        return contentType;
    }

    public void setContentType(byte[] oid)
    {
        contentType = new Asn1ObjectIdentifier(oid);
    }

    /**
     * The content: signed data as SignedDataContent, a TSTInfo as TstInfo, anything else as the
     * inner object.
     */
    public Object getDecodedContent() throws ParseException
    {
        // Decoded at most once while content is present; with no content the result stays null.
        if (null == decodedContent && null != content)
        {
            if (contentType.matches(Asn1ObjectIdentifier.SIGNED_DATA))
                decodedContent = new SignedDataContent((Asn1Sequence)content);
            else if (contentType.matches(Asn1ObjectIdentifier.TST_INFO))
            {
                try
                {
                    // The TSTInfo is read from the octets of the content, which getContentBytes
                    // unwraps when the content is an OCTET STRING.
                    decodedContent = new TstInfo(getContentBytes());
                }
                catch (IOException e)
                {
                    // I/O failures surface as ParseException, the one checked type this method
                    // declares.
                    throw new ParseException("Cannot read TSTInfo: " + e.getMessage(), 0);
                }
            }
            else
                decodedContent = content;
        }
        return decodedContent;
    }

    /**
     * The octets of an OCTET STRING content, else the DER of the content; null when absent.
     */
    public byte[] getContentBytes() throws IOException
    {
        if (content instanceof Asn1OctetString)
            return ((Asn1OctetString)content).getOctets();
        // Content that is not an OCTET STRING is returned as its DER encoding.
        return null == content ? null : content.toByteArray();
    }

    public Object getContentObject()
    {
        return content;
    }

    @Override
    public void encode(OutputStream out) throws IOException
    {
        sequence.encode(out);
    }

    @Override
    public String format(String indent, boolean first) throws ParseException
    {
        String indent1 = indent + "    ";
        StringBuffer sb = new StringBuffer();
        if (first)
            sb.append(indent);
        sb.append("{\n");
        sb.append(indent1 + "contentType = " + contentType + '\n');
        // May decode and cache the content, so format can throw the same ParseException as
        // getDecodedContent; decoded values of other classes print nothing beyond the content
        // type.
        Object decoded = getDecodedContent();
        if (decoded instanceof SignedDataContent)
            sb.append(((SignedDataContent)decoded).format(indent1, true) + '\n');
        else if (decoded instanceof Asn1Object)
            sb.append(((Asn1Object)decoded).format(indent1, true) + '\n');
        sb.append(indent + "}");
        return sb.toString();
    }
}
