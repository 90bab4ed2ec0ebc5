package welroren.secsignerext;

import java.math.BigInteger;

/**
 * The CertID of an OCSP single response.
 * <pre>
 *   CertID ::= SEQUENCE {
 *       hashAlgorithm    AlgorithmIdentifier,
 *       issuerNameHash   OCTET STRING,
 *       issuerKeyHash    OCTET STRING,
 *       serialNumber     CertificateSerialNumber }
 * </pre>
 */
public class CertId
{
    private AlgorithmIdentifier hashAlgorithm;
    private byte[] issuerNameHash;
    private byte[] issuerKeyHash;
    private BigInteger serialNumber;

    public CertId(AlgorithmIdentifier hashAlgorithm, byte[] issuerNameHash, byte[] issuerKeyHash, BigInteger serialNumber)
    {
        this.hashAlgorithm = hashAlgorithm;
        this.issuerNameHash = issuerNameHash;
        this.issuerKeyHash = issuerKeyHash;
        this.serialNumber = serialNumber;
    }
}
