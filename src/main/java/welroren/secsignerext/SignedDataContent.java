package welroren.secsignerext;

import java.text.ParseException;

/**
 * The content of a CMS SignedData.
 * <pre>
 *   SignedData ::= SEQUENCE {
 *       version CMSVersion,
 *       digestAlgorithms DigestAlgorithmIdentifiers,
 *       encapContentInfo EncapsulatedContentInfo,
 *       certificates [0] IMPLICIT CertificateSet OPTIONAL,
 *       crls [1] IMPLICIT RevocationInfoChoices OPTIONAL,
 *       signerInfos SignerInfos }
 * </pre>
 */
public class SignedDataContent
{
    private int version;
    private ContentInfo contentInfo;
    private CertificateSet certificates;
    private Asn1Sequence crls;
    private SignerInfo[] signerInfos;

    public SignedDataContent(Asn1Sequence seq) throws ParseException
    {
        version = ((Asn1Integer)seq.get(0)).getValue().intValue();
        contentInfo = new ContentInfo((Asn1Sequence)seq.get(2));
        int i = 3;
        // 17 reads the implicitly tagged content as a SET
        for (; seq.get(i) instanceof Asn1TaggedObject; i++)
        {
            Asn1TaggedObject tagged = (Asn1TaggedObject)seq.get(i);
            if (tagged.getTagNo() == 0)
                certificates = new CertificateSet((Asn1Sequence)tagged.getImplicitObject(17));
            else if (tagged.getTagNo() == 1)
                crls = (Asn1Sequence)tagged.getImplicitObject(17);
            else
                throw new ParseException("Unknown tag in SignedData: " + tagged.getTagNo(), i);
        }
        Asn1Sequence signers = (Asn1Sequence)seq.get(i);
        signerInfos = new SignerInfo[signers.size()];
        for (int j = 0; j < signerInfos.length; j++)
            signerInfos[j] = new SignerInfo((Asn1Sequence)signers.get(j));
    }

    public int getSignerInfoCount()
    {
        return signerInfos.length;
    }

    public SignerInfo getSignerInfo(int i) throws ParseException
    {
        if (i < 0 || i >= signerInfos.length)
            throw new ParseException("No SignerInfo " + i, i);
        return signerInfos[i];
    }

    /**
     * The certificate of the set that signer i names by issuer and serial number or by subject
     * key identifier; null if the set holds none (RFC 3161 tokens carry it only on request).
     */
    public X509Certificate2 getSignerCertificate(int i) throws ParseException
    {
        SignerInfo signer = getSignerInfo(i);
        for (int j = 0; null != certificates && j < certificates.size(); j++)
        {
            AttributeCertificateBase cert = certificates.getCertificate(j);
            if (cert instanceof X509Certificate2 && signer.isSignedBy((X509Certificate2)cert))
                return (X509Certificate2)cert;
        }
        return null;
    }

    public CertificateSet getCertificates()
    {
        return certificates;
    }

    public ContentInfo getContentInfo()
    {
        return contentInfo;
    }

    /**
     * The i-th revocation info choice of the crls field, or null.
     */
    public RevocationInfo getRevocationInfo(int i)
    {
        return null == crls || i >= crls.size() ? null : new RevocationInfo(crls.get(i));
    }

    public String format(String indent, boolean first) throws ParseException
    {
        String indent1 = indent + "    ";
        StringBuffer sb = new StringBuffer();
        if (first)
            sb.append(indent);
        sb.append("{\n");
        sb.append(indent1 + "version = " + version + '\n');
        sb.append(indent1 + "encapContentInfo =\n" + contentInfo.format(indent1, true) + '\n');
        if (null != certificates)
            sb.append(indent1 + "certificates =\n" + certificates.format(indent1, true) + '\n');
        if (null != crls)
            sb.append(indent1 + "crls =\n" + crls.format(indent1, true) + '\n');
        sb.append(indent1 + "signerInfos =\n");
        for (SignerInfo signer : signerInfos)
            sb.append(signer.format(indent1, true) + '\n');
        sb.append(indent + "}");
        return sb.toString();
    }
}
