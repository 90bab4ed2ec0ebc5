/*
 * Binds the MD2 digest from jca to its OID, RSA and ECDSA signature OIDs and year 2004.
 */
package welroren.secsignerext;

/** The MD2 hash algorithm. */
public class Md2Digest extends Digest {
  public Md2Digest() {
    super(jca("MD2"), "1.2.840.113549.2.2", Asn1ObjectIdentifier.MD2_WITH_RSA, Asn1ObjectIdentifier.ECDSA_WITH_MD2, year(2004));
  }

  @Override
  public Digest newInstance() { return new Md2Digest(); }
}
