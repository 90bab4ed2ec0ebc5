package welroren.secsignerext;

/** The SHA-384 hash algorithm. */
public class Sha384Digest extends Digest {
  /**
   * Binds SHA-384 to its JCA name, hash OID and RSA and ECDSA signature OIDs; newInstance returns
   * a new object.
   */
  public Sha384Digest() {
    super(jca("SHA-384"), "2.16.840.1.101.3.4.2.2", Asn1ObjectIdentifier.SHA384_WITH_RSA, Asn1ObjectIdentifier.ECDSA_WITH_SHA384, null);
  }

  @Override
  public Digest newInstance() { return new Sha384Digest(); }
}
