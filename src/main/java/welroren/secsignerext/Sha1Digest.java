/*
 * Ties SHA-1 to its JCA name, OID and RSA and ECDSA signature OIDs, passing year(2016) last.
 */
package welroren.secsignerext;

/** The SHA-1 hash algorithm. */
public class Sha1Digest extends Digest {
  public Sha1Digest() {
    super(jca("SHA-1"), "1.3.14.3.2.26", Asn1ObjectIdentifier.SHA1_WITH_RSA, Asn1ObjectIdentifier.ECDSA_WITH_SHA1, year(2016));
  }

  @Override
  public Digest newInstance() { return new Sha1Digest(); }
}
