package welroren.secsignerext;

/** The SHA-512/256 hash algorithm. */
public class Sha512_256Digest extends Digest {
  public Sha512_256Digest() {
    super(jca("SHA-512/256"), "2.16.840.1.101.3.4.2.6", Asn1ObjectIdentifier.OID_SIG_ALG_7, Asn1ObjectIdentifier.OID_SIG_ALG_21, null);
  }

  @Override
  public Digest newInstance() { return new Sha512_256Digest(); }
}
