package welroren.secsignerext;

/** The SHA-256 hash algorithm. */
public class Sha256Digest extends Digest {
  /**
   * Binds SHA-256 to its JCA name, hash OID and RSA and ECDSA signature OIDs; newInstance returns
   * a new object.
   */
  public Sha256Digest() {
    super(jca("SHA-256"), "2.16.840.1.101.3.4.2.1", Asn1ObjectIdentifier.SHA256_WITH_RSA, Asn1ObjectIdentifier.ECDSA_WITH_SHA256, null);
  }

  @Override
  public Digest newInstance() { return new Sha256Digest(); }
}
