/*
 * Reads one CMS SignerInfo from a decoded sequence and keeps that sequence for encode. It splits
 * the sequence into a signer identifier, two algorithms, optional attribute sets and the signature
 * bytes. The constructor fills exactly one of issuerAndSerial or subjectKeyId. getSignerIdentity,
 * isSignedBy and format each branch on which one is set. getSigningTime searches the signed
 * attributes.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

/**
 * A CMS SignerInfo.
 * <pre>
 *   SignerInfo ::= SEQUENCE {
 *       version CMSVersion,
 *       sid SignerIdentifier,
 *       digestAlgorithm DigestAlgorithmIdentifier,
 *       signedAttrs [0] IMPLICIT SignedAttributes OPTIONAL,
 *       signatureAlgorithm SignatureAlgorithmIdentifier,
 *       signature SignatureValue,
 *       unsignedAttrs [1] IMPLICIT UnsignedAttributes OPTIONAL }
 *
 *   SignerIdentifier ::= CHOICE {
 *       issuerAndSerialNumber IssuerAndSerialNumber,
 *       subjectKeyIdentifier [0] SubjectKeyIdentifier }
 * </pre>
 */
public class SignerInfo extends Asn1Object
{
    private Asn1Sequence sequence;
    private int version;
    private IssuerAndSerialNumber issuerAndSerial;
    /**
     * Set only for the [0] choice of sid; otherwise null, and issuerAndSerial holds the
     * identifier.
     */
    private byte[] subjectKeyId;
    private AlgorithmIdentifier digestAlgorithm;
    private AttributeSet signedAttributes;
    private AlgorithmIdentifier signatureAlgorithm;
    /**
     * Raw signature octets, kept undecoded.
     */
    private byte[] signature;
    private AttributeSet unsignedAttributes;

    public SignerInfo(Asn1Sequence seq) throws ParseException
    {
        sequence = seq;
        version = ((Asn1Integer)seq.get(0)).getValue().intValue();
        try
        {
            // A tagged sid is the [0] subjectKeyIdentifier choice; getImplicitObject(4) reads its
            // content as an OCTET STRING, universal tag 4.
            if (seq.get(1) instanceof Asn1TaggedObject)
                subjectKeyId = ((Asn1OctetString)((Asn1TaggedObject)seq.get(1)).getImplicitObject(4)).getOctets();
            else
                issuerAndSerial = new IssuerAndSerialNumber((Asn1Sequence)seq.get(1));
            digestAlgorithm = new AlgorithmIdentifier((Asn1Sequence)seq.get(2));
            // From index 3 the layout shifts with signedAttrs. With it, signatureAlgorithm is at 4
            // and the signature at 5; without it, they are at 3 and 4.
            int i = 3;
            if (seq.get(i) instanceof Asn1TaggedObject)
                signedAttributes = new AttributeSet((Asn1Sequence)((Asn1TaggedObject)seq.get(i++)).getImplicitObject(17));
            signatureAlgorithm = new AlgorithmIdentifier((Asn1Sequence)seq.get(i++));
            signature = ((Asn1OctetString)seq.get(i++)).getOctets();
            // Anything after the signature is taken as unsignedAttrs, again read as a SET.
            if (seq.size() > i)
                unsignedAttributes = new AttributeSet((Asn1Sequence)((Asn1TaggedObject)seq.get(i)).getImplicitObject(17));
        }
        catch (IOException e)
        {
            // IOExceptions from the decoding calls become a ParseException at offset 0 with the
            // original message.
            throw new ParseException("Cannot read SignerInfo: " + e.getMessage(), 0);
        }
    }

    public AttributeSet getSignedAttributes()
    {
        return signedAttributes;
    }

    public AttributeSet getUnsignedAttributes()
    {
        return unsignedAttributes;
    }

    /**
     * The signing time from the signed attributes, or null.
     */
    public Date getSigningTime()
    {
        // Returns the first signing time attribute found; the null check lets this run when there
        // are no signed attributes.
        for (int i = 0; null != signedAttributes && i < signedAttributes.size(); i++)
            if (signedAttributes.getAttribute(i) instanceof SigningTimeAttribute)
                return ((SigningTimeAttribute)signedAttributes.getAttribute(i)).getSigningTime();
        return null;
    }

    /**
     * Issuer and serial number of the signer's certificate, or its key identifier in hex.
     */
    public String getSignerIdentity() throws ParseException
    {
        // The key identifier form is used when set; otherwise the issuer and serial come from
        // issuerAndSerial.
        if (null != subjectKeyId)
            return "key identifier " + HexUtil.toHex(subjectKeyId);
        return issuerAndSerial.getIssuer() + ", serial number " + issuerAndSerial.getSerialNumber();
    }

    boolean isSignedBy(X509Certificate2 cert) throws ParseException
    {
        // For the issuer-and-serial form, the serial number and the issuer must both equal the
        // certificate's.
        if (null != issuerAndSerial)
            return cert.getSerialNumber().equals(issuerAndSerial.getSerialNumber())
                && cert.getIssuer().equals(issuerAndSerial.getIssuer());
        // Otherwise only the first extension of the key identifier type is compared byte for byte
        // with subjectKeyId. A missing extension, or one of another class, gives false.
        CertificateExtension[] keyIds = cert.getAttributes(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.KEY_IDENTIFIER));
        try
        {
            return null != keyIds && keyIds.length > 0 && keyIds[0] instanceof KeyIdentifierExtension
                && Arrays.equals(subjectKeyId, ((KeyIdentifierExtension)keyIds[0]).getKeyIdentifier());
        }
        catch (IOException e)
        {
            // An IOException while reading the certificate's key identifier counts as no match
            // rather than an error.
            return false;
        }
    }

    @Override
    public void encode(OutputStream out) throws IOException
    {
        // Writes the sequence as received, not a re-encoding of the parsed fields.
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
        sb.append(indent1 + "version = " + version + '\n');
        // Goes through getSignerIdentity, so both identifier forms print.
        sb.append(indent1 + "sid = " + getSignerIdentity() + '\n');
        sb.append(indent1 + "digestAlgorithm =\n" + digestAlgorithm.format(indent1, true) + '\n');
        if (null != signedAttributes)
            sb.append(indent1 + "signedAttrs =\n" + signedAttributes.format(indent1, true) + '\n');
        sb.append(indent1 + "signatureAlgorithm =\n" + signatureAlgorithm.format(indent1, true) + '\n');
        sb.append(indent1 + "signature = " + HexUtil.toHex(signature) + '\n');
        if (null != unsignedAttributes)
            sb.append(indent1 + "unsignedAttrs =\n" + unsignedAttributes.format(indent1, true) + '\n');
        sb.append(indent + "}");
        return sb.toString();
    }
}
