package welroren.secsignerext;

/** The SHA-512/256 hash algorithm. */
public class Sha512_256Digest extends Digest {
  /**
   * Binds SHA-512/256 to its JCA name, hash OID and RSA and ECDSA signature OIDs, with null last;
   * newInstance returns a new object.
   */
  public Sha512_256Digest() {
    super(jca("SHA-512/256"), "2.16.840.1.101.3.4.2.6", Asn1ObjectIdentifier.SHA512_256_WITH_RSA, Asn1ObjectIdentifier.ECDSA_WITH_SHA512_256, null);
  }

  @Override
  public Digest newInstance() { return new Sha512_256Digest(); }
}
