package welroren.secsignerext;

/** The SHA3-256 hash algorithm. */
public class Sha3_256Digest extends Digest {
  /**
   * Binds SHA3-256 to its JCA name, hash OID and RSA and ECDSA signature OIDs; newInstance returns
   * a new object.
   */
  public Sha3_256Digest() {
    super(jca("SHA3-256"), "2.16.840.1.101.3.4.2.8", Asn1ObjectIdentifier.SHA3_256_WITH_RSA, Asn1ObjectIdentifier.ECDSA_WITH_SHA3_256, null);
  }

  @Override
  public Digest newInstance() { return new Sha3_256Digest(); }
}
