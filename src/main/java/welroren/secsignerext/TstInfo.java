/*
 * Parses the DER encoding of a TSTInfo structure into its fields at construction and renders them
 * as indented text. The first five elements are read by position: version, policy, message
 * imprint, serial number and generation time. Later elements are told apart by their ASN.1 type or
 * tag, not by position. Encoding and length methods reuse the parsed sequence, so re-encoding
 * yields the stored structure.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;

public class TstInfo extends Asn1Object implements Encodable
{
    private int version;
    private Asn1ObjectIdentifier policy;
    private MessageImprint messageImprint;
    private BigInteger serialNumber;
    private Date genTime;
    private Accuracy accuracy;
    private boolean ordering;
    private BigInteger nonce;
    private GeneralName tsa;
    private LinkedList<CertificateExtension> extensions = new LinkedList<>();
    private Asn1Sequence tstInfoSequence;

    /**
     * Anything that does not decode to a sequence is rejected, with the decoded class name in the
     * message.
     */
    public TstInfo(byte[] tstInfoBytes) throws ParseException, IOException
    {
        Asn1Object obj = Asn1Parser.parse(tstInfoBytes);
        if (!(obj instanceof Asn1Sequence))
            throw new ParseException("Invalid TSTInfo class: " + obj.getClass().getName(), 0);

        tstInfoSequence = (Asn1Sequence)obj;
        parse();
    }

    /**
     * A mandatory element of the wrong type makes its cast throw ClassCastException. Calling parse
     * again overwrites the single-valued fields but appends the extensions once more, because the
     * list is never cleared.
     */
    public void parse() throws ParseException
    {
        version = ((Asn1Integer)tstInfoSequence.get(0)).getValue().intValue();
        // Only version 1 is accepted; for example, 2 fails with 'TSTInfo version 2 not supported.'
        if(version != 1)
            throw new ParseException("TSTInfo version " + version + " not supported.", 0);

        // The policy may be a bare identifier or a sequence whose first element is the identifier;
        // any other members of that sequence are ignored.
        Asn1Object o = tstInfoSequence.get(1);
        if (o instanceof Asn1ObjectIdentifier)
        {
            policy = (Asn1ObjectIdentifier)o; 
        }
        else
        {
            policy = (Asn1ObjectIdentifier)((Asn1Sequence)o).get(0);
        }

        messageImprint = new MessageImprint((Asn1Sequence)tstInfoSequence.get(2));
        serialNumber = ((Asn1Integer)tstInfoSequence.get(3)).getValue();
        genTime = ((Asn1Time)tstInfoSequence.get(4)).getValue();

        // Reset so that ordering is false when no boolean element is present.
        ordering = false;
        // Optional fields are matched by type, so their order is not checked and a repeated one
        // overwrites the earlier value. For example, two integers leave the second one as nonce.
        // When absent, accuracy, nonce and tsa stay null.
        for (int i=5; i<tstInfoSequence.size(); i++)
        {
            Asn1Object obj = tstInfoSequence.get(i);

            if (obj instanceof Asn1Sequence)
            {
                accuracy = new Accuracy((Asn1Sequence)obj);
            }
            else if (obj instanceof Asn1Boolean)
            {
                ordering = ((Asn1Boolean)obj).isTrue();
            }
            else if (obj instanceof Asn1Integer)
            {
                nonce = ((Asn1Integer)obj).getValue();
            }
            else
            {
                // Any other untagged type fails this cast with ClassCastException.
                Asn1TaggedObject tobj = (Asn1TaggedObject)obj;
                int tno = tobj.getTagNo();
                switch (tno)
                {
                    case 0:
                        // The [0] wrapper holds the GeneralName, which is itself a tagged choice,
                        // hence the second cast to Asn1TaggedObject.
                        Asn1Object inner = tobj.getObject();
                        tsa = new GeneralName((Asn1TaggedObject)inner);
                        break;

                    case 1:
                        // The [1] content is read as a SEQUENCE (universal tag 16) of extension
                        // sequences, each handed to CertificateExtension.parse. The index j of a
                        // failing extension becomes the error offset of the ParseException.
                        Asn1Sequence sequence = (Asn1Sequence)tobj.getObject(16);
                        for (int j = 0; j < sequence.size(); j++)
                        {
                            Asn1Sequence exsequence = (Asn1Sequence)sequence.get(j);
                            try
                            {
                                CertificateExtension extension = CertificateExtension.parse(exsequence);
                                extensions.add(extension);
                            }
                            catch (IOException e)
                            {
                                throw new ParseException("Cannot parse TSTInfo extension:  " + e.getMessage(), j);
                            }
                        }
                        break;

                    // Any other tag number, such as [2], aborts parsing.
                    default:
                        throw new ParseException("Unknown TSTInfo tag: " + tno, 0);
                }
            }
        }
    }

    public Asn1ObjectIdentifier getPolicy()
    {
        return policy;
    }

    public MessageImprint getMessageImprint()
    {
        return messageImprint;
    }

    public BigInteger getSerialNumber()
    {
        return serialNumber;
    }

    public Date getGenTime()
    {
        return genTime;
    }

    public Accuracy getAccuracy()
    {
        return accuracy;
    }

    public boolean isOrdering()
    {
        return ordering;
    }

    public BigInteger getNonce()
    {
        return nonce;
    }

    @Override
    public byte[] getEncoded() throws IOException
    {
        return tstInfoSequence.getEncoded();
    }

    @Override
    public void encode(OutputStream stream) throws IOException
    {
        tstInfoSequence.writeTo(stream);
    }

    @Override
    public long getEncodedLength()
    {
        return tstInfoSequence.encodedLength();
    }

    @Override
    public long getContentLength()
    {
        return tstInfoSequence.contentLength();
    }

    @Override
    public String format(String indent, boolean leadIndent) throws ParseException
    {
        String indentNext = indent + "    ";
        String indentNext2 = indent + "        ";
        StringBuffer result = new StringBuffer();
        if (leadIndent)
            result.append(indent);
        result.append("{\n");
        result.append(indentNext + "version = " + version + '\n');
        result.append(indentNext + "policy = " + getPolicy().toString() + "\n");
        result.append(indentNext + "messageImprint =\n");
        result.append(getMessageImprint().toText(indentNext, true) + '\n');
        result.append(indentNext + "serialNumber = " + getSerialNumber() + '\n');
        result.append(indentNext + "generation time = " + getGenTime().toString() + "\n");
        // Accuracy, nonce, the authority and the extensions block are printed only when present,
        // matching the null and empty defaults that parse leaves.
        if (getAccuracy() != null)
        {
            result.append(indentNext + "accuracy = \n");
            result.append(getAccuracy().toText(indentNext, true) + '\n');
        }
        result.append(indentNext + "ordering = " + new Asn1Boolean(isOrdering()).toString() + '\n');
        if (getNonce() != null)
            result.append(indentNext + "nonce = " + getNonce().toString() + '\n');
        if (tsa != null)
        {
            result.append(indentNext + "time stamp authority =\n");
            result.append(tsa.toText(indentNext2, true) + '\n');
        }
        if (extensions.size() > 0)
        {
            result.append(indentNext + "extensions =\n");
            result.append(indentNext + "{\n");
            for (CertificateExtension extension : extensions)
            {
                // Each extension prints as its identifier, then ' = ', then its own text without a
                // lead indent.
                result.append(extension.getExtensionId().toText(indentNext2, true));
                result.append(" = ");
                result.append(extension.toText(indentNext2, false) + '\n');
            }
            result.append(indentNext + "}\n");
        }
        result.append(indent + "}");
        return result.toString();
    }
}
