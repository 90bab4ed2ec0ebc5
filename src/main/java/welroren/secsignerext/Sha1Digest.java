package welroren.secsignerext;

/** The SHA-1 hash algorithm. */
public class Sha1Digest extends Digest {
  public Sha1Digest() {
    super(jca("SHA-1"), "1.3.14.3.2.26", Asn1ObjectIdentifier.OID_SIG_ALG_1, Asn1ObjectIdentifier.OID_SIG_ALG_14, year(2016));
  }

  @Override
  public Digest newInstance() { return new Sha1Digest(); }
}
