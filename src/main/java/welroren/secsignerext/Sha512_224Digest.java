package welroren.secsignerext;

/** The SHA-512/224 hash algorithm. */
public class Sha512_224Digest extends Digest {
  /**
   * Binds SHA-512/224 to its JCA name, hash OID and RSA and ECDSA signature OIDs, with null last;
   * newInstance returns a new object.
   */
  public Sha512_224Digest() {
    super(jca("SHA-512/224"), "2.16.840.1.101.3.4.2.5", Asn1ObjectIdentifier.SHA512_224_WITH_RSA, Asn1ObjectIdentifier.ECDSA_WITH_SHA512_224, null);
  }

  @Override
  public Digest newInstance() { return new Sha512_224Digest(); }
}
