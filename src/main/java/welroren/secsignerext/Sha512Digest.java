package welroren.secsignerext;

/** The SHA-512 hash algorithm. */
public class Sha512Digest extends Digest {
  /**
   * Binds SHA-512 to its JCA name, hash OID and RSA and ECDSA signature OIDs; newInstance returns
   * a new object.
   */
  public Sha512Digest() {
    super(jca("SHA-512"), "2.16.840.1.101.3.4.2.3", Asn1ObjectIdentifier.SHA512_WITH_RSA, Asn1ObjectIdentifier.ECDSA_WITH_SHA512, null);
  }

  @Override
  public Digest newInstance() { return new Sha512Digest(); }
}
