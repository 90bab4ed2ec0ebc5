package welroren.secsignerext;

/** The SHA-224 hash algorithm. */
public class Sha224Digest extends Digest {
  /**
   * Binds SHA-224 to its JCA name, hash OID and RSA and ECDSA signature OIDs; newInstance returns
   * a new object.
   */
  public Sha224Digest() {
    super(jca("SHA-224"), "2.16.840.1.101.3.4.2.4", Asn1ObjectIdentifier.SHA224_WITH_RSA, Asn1ObjectIdentifier.ECDSA_WITH_SHA224, null);
  }

  @Override
  public Digest newInstance() { return new Sha224Digest(); }
}
