package welroren.secsignerext;

/** The MD5 hash algorithm. */
public class Md5Digest extends Digest {
  public Md5Digest() {
    super(jca("MD5"), "1.2.840.113549.2.5", Asn1ObjectIdentifier.OID_SIG_ALG_9, Asn1ObjectIdentifier.OID_SIG_ALG_19, year(2005));
  }

  @Override
  public Digest newInstance() { return new Md5Digest(); }
}
