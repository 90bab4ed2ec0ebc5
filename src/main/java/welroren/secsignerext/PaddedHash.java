package welroren.secsignerext;

/**
 * The payload of a PKCS#1 block type 01 padding, with the hash OID of its DigestInfo if any.
 */
public class PaddedHash {
  private final byte[] hash;
  private final Asn1ObjectIdentifier hashOid;

  public PaddedHash(byte[] hash, Asn1ObjectIdentifier hashOid) {
    this.hash = hash;
    this.hashOid = hashOid;
  }

  public byte[] getHash() {
    return hash;
  }
}
