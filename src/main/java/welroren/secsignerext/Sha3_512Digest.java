package welroren.secsignerext;

/** The SHA3-512 hash algorithm. */
public class Sha3_512Digest extends Digest {
  /**
   * Binds SHA3-512 to its JCA name, hash OID and RSA and ECDSA signature OIDs, with null last;
   * newInstance returns a new object.
   */
  public Sha3_512Digest() {
    super(jca("SHA3-512"), "2.16.840.1.101.3.4.2.10", Asn1ObjectIdentifier.SHA3_512_WITH_RSA, Asn1ObjectIdentifier.ECDSA_WITH_SHA3_512, null);
  }

  @Override
  public Digest newInstance() { return new Sha3_512Digest(); }
}
