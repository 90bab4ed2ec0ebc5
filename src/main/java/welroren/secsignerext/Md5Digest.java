/*
 * Binds the MD5 digest from jca to its OID, RSA and ECDSA signature OIDs and year 2005.
 */
package welroren.secsignerext;

/** The MD5 hash algorithm. */
public class Md5Digest extends Digest {
  public Md5Digest() {
    super(jca("MD5"), "1.2.840.113549.2.5", Asn1ObjectIdentifier.MD5_WITH_RSA, Asn1ObjectIdentifier.ECDSA_WITH_MD5, year(2005));
  }

  @Override
  public Digest newInstance() { return new Md5Digest(); }
}
