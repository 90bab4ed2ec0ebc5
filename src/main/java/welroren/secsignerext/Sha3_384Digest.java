package welroren.secsignerext;

/** The SHA3-384 hash algorithm. */
public class Sha3_384Digest extends Digest {
  /**
   * Binds SHA3-384 to its JCA name, hash OID and RSA and ECDSA signature OIDs; newInstance returns
   * a new object.
   */
  public Sha3_384Digest() {
    super(jca("SHA3-384"), "2.16.840.1.101.3.4.2.9", Asn1ObjectIdentifier.SHA3_384_WITH_RSA, Asn1ObjectIdentifier.ECDSA_WITH_SHA3_384, null);
  }

  @Override
  public Digest newInstance() { return new Sha3_384Digest(); }
}
