/*
 * Binds the Bouncy Castle RIPEMD-160 digest to its OID, RSA and plain-ECDSA signature OIDs and
 * year 2011; newInstance returns a fresh instance.
 */
package welroren.secsignerext;

/** The RIPEMD-160 hash algorithm. */
public class Ripemd160Digest extends Digest {
  public Ripemd160Digest() {
    super(new org.bouncycastle.jcajce.provider.digest.RIPEMD160.Digest(), "1.3.36.3.2.1", Asn1ObjectIdentifier.RIPEMD160_WITH_RSA, Asn1ObjectIdentifier.PLAIN_ECDSA_RIPEMD160, year(2011));
  }

  @Override
  public Digest newInstance() { return new Ripemd160Digest(); }
}
