package welroren.secsignerext;

import java.io.IOException;
import java.text.ParseException;

/**
 * Reads the encrypted content info of a CMS EnvelopedData.
 * <pre>
 *   EnvelopedData ::= SEQUENCE {
 *       version CMSVersion,
 *       originatorInfo [0] IMPLICIT OriginatorInfo OPTIONAL,
 *       recipientInfos RecipientInfos,
 *       encryptedContentInfo EncryptedContentInfo,
 *       unprotectedAttrs [1] IMPLICIT UnprotectedAttributes OPTIONAL }
 *
 *   EncryptedContentInfo ::= SEQUENCE {
 *       contentType ContentType,
 *       contentEncryptionAlgorithm ContentEncryptionAlgorithmIdentifier,
 *       encryptedContent [0] IMPLICIT EncryptedContent OPTIONAL }
 * </pre>
 */
public class EncryptedContentInfo
{
    /**
     * The EnvelopedData sequence.
     */
    protected Asn1Sequence sequence;
    private Asn1ObjectIdentifier contentType;
    private AlgorithmIdentifier contentEncryptionAlgorithm;
    private byte[] encryptedContent;

    protected EncryptedContentInfo()
    {
    }

    protected void parse() throws ParseException
    {
        int version = ((Asn1Integer)sequence.get(0)).getValue().intValue();
        if (version < 0 || version > 4)
            throw new ParseException("EnvelopedData version " + version + " not supported.", 0);
        Asn1Sequence info = (Asn1Sequence)sequence.get(sequence.get(1) instanceof Asn1TaggedObject ? 3 : 2);
        contentType = (Asn1ObjectIdentifier)info.get(0);
        contentEncryptionAlgorithm = new AlgorithmIdentifier((Asn1Sequence)info.get(1));
        if (info.size() > 2)
        {
            try
            {
                encryptedContent = ((Asn1OctetString)((Asn1TaggedObject)info.get(2)).getImplicitObject(4)).getOctets();
            }
            catch (IOException e)
            {
                throw new ParseException("Cannot read the encrypted content: " + e.getMessage(), 0);
            }
        }
    }
}
