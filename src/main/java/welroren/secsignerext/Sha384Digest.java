package welroren.secsignerext;

/** The SHA-384 hash algorithm. */
public class Sha384Digest extends Digest {
  public Sha384Digest() {
    super(jca("SHA-384"), "2.16.840.1.101.3.4.2.2", Asn1ObjectIdentifier.OID_SIG_ALG_4, Asn1ObjectIdentifier.OID_SIG_ALG_18, null);
  }

  @Override
  public Digest newInstance() { return new Sha384Digest(); }
}
