/*
 * Parses a MessageImprint SEQUENCE into its hash algorithm and hash bytes, keeps the received
 * sequence for encoding, and prints both fields as an indented block.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

/**
 * The message imprint of a time stamp.
 * <pre>
 *   MessageImprint ::= SEQUENCE {
 *       hashAlgorithm  AlgorithmIdentifier,
 *       hashedMessage  OCTET STRING }
 * </pre>
 */
public class MessageImprint extends Asn1Object
{
    private Asn1Sequence sequence;
    private AlgorithmIdentifier hashAlgorithm;
    private byte[] imprint;

    public MessageImprint(Asn1Sequence seq) throws ParseException
    {
        sequence = seq;
        // The casts assume element 0 is a SEQUENCE and element 1 an OCTET STRING.
        hashAlgorithm = new AlgorithmIdentifier((Asn1Sequence)seq.get(0));
        try
        {
            imprint = ((Asn1OctetString)seq.get(1)).getOctets();
        }
        catch (IOException e)
        {
            throw new ParseException("Cannot read the message imprint: " + e.getMessage(), 0);
        }
    }

    public byte[] getImprint()
    {
        return imprint;
    }

    @Override
    public void encode(OutputStream out) throws IOException
    {
        // Encodes the sequence passed to the constructor rather than one rebuilt from the parsed
        // fields.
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
        // The algorithm is printed one level deeper with its first line indented; for example,
        // indent "" puts four spaces before it.
        sb.append(indent1 + "hashAlgorithm =\n" + hashAlgorithm.format(indent1, true) + '\n');
        // The hash bytes are printed as hex on a single line.
        sb.append(indent1 + "hashedMessage = " + HexUtil.toHex(imprint) + '\n');
        sb.append(indent + "}");
        return sb.toString();
    }
}
