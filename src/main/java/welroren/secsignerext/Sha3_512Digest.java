package welroren.secsignerext;

/** The SHA3-512 hash algorithm. */
public class Sha3_512Digest extends Digest {
  public Sha3_512Digest() {
    super(jca("SHA3-512"), "2.16.840.1.101.3.4.2.10", Asn1ObjectIdentifier.OID_SIG_ALG_12, Asn1ObjectIdentifier.SHA3_512_DIGEST, null);
  }

  @Override
  public Digest newInstance() { return new Sha3_512Digest(); }
}
