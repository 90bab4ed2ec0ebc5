/*
 * Maps a hash OID to a new Digest by comparing it with each known algorithm's OID in turn.
 */
package welroren.secsignerext;

import java.text.ParseException;

/**
 * Creates the digest for a hash algorithm OID.
 */
public class DigestFactory {
  private DigestFactory() {
  }

  public static Digest create(Asn1ObjectIdentifier hashOid) throws ParseException {
    // Built on every call, so callers never share a hasher's state.
    Digest[] known = { new Sha1Digest(), new Sha224Digest(), new Sha256Digest(), new Sha384Digest(),
        new Sha512Digest(), new Sha512_224Digest(), new Sha512_256Digest(), new Sha3_256Digest(),
        new Sha3_384Digest(), new Sha3_512Digest(), new Md5Digest(), new Md2Digest(), new Ripemd160Digest() };
    for (Digest d : known)
      if (d.getHashId().equals(hashOid)) return d;
    throw new ParseException("Unknown hash algorithm " + hashOid, 0);
  }
}
