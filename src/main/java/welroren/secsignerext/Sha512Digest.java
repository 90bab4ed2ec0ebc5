package welroren.secsignerext;

/** The SHA-512 hash algorithm. */
public class Sha512Digest extends Digest {
  public Sha512Digest() {
    super(jca("SHA-512"), "2.16.840.1.101.3.4.2.3", Asn1ObjectIdentifier.OID_SIG_ALG_5, Asn1ObjectIdentifier.OID_SIG_ALG_15, null);
  }

  @Override
  public Digest newInstance() { return new Sha512Digest(); }
}
