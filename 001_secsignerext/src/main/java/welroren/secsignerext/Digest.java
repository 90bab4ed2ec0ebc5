package welroren.secsignerext;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A hash algorithm: describes the algorithm (OIDs, date limits) and hashes data.
 * digest() finishes the hash and resets it, like MessageDigest.
 */
public abstract class Digest extends SignatureVerifier {
  private final MessageDigest md;
  private final Asn1ObjectIdentifier hashId;
  private final byte[] rsaSignatureId, ecSignatureId;
  private final Date expiry;

  protected Digest(MessageDigest md, String hashOid, byte[] rsaSignatureId, byte[] ecSignatureId, Date expiry) {
    this.md = md;
    this.hashId = new Asn1ObjectIdentifier(oid(hashOid));
    this.rsaSignatureId = rsaSignatureId;
    this.ecSignatureId = ecSignatureId;
    this.expiry = expiry;
  }

  protected static MessageDigest jca(String name) {
    try {
      return MessageDigest.getInstance(name);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException("Hash algorithm " + name + " is not available: " + e.getMessage());
    }
  }

  protected static Date year(int y) {
    return new GregorianCalendar(y, 0, 1).getTime();
  }

  /** DER encoding of a dotted OID string. */
  private static byte[] oid(String dotted) {
    String[] arcs = dotted.split("\\.");
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    for (int i = 1; i < arcs.length; i++) {
      BigInteger v = new BigInteger(arcs[i]);
      if (i == 1) v = v.add(BigInteger.valueOf(40L * Integer.parseInt(arcs[0])));
      byte[] b7 = new byte[(v.bitLength() + 6) / 7 + 1];
      int n = 0;
      do { b7[n++] = (byte) (v.intValue() & 0x7F); v = v.shiftRight(7); } while (v.signum() > 0);
      while (n-- > 0) body.write(b7[n] | (n > 0 ? 0x80 : 0));
    }
    byte[] c = body.toByteArray();
    byte[] out = new byte[c.length + 2];
    out[0] = 6;
    out[1] = (byte) c.length;
    System.arraycopy(c, 0, out, 2, c.length);
    return out;
  }

  /** A fresh hasher of the same algorithm. */
  public abstract Digest newInstance();

  public void update(byte[] data) { md.update(data); }

  public byte[] digest() { return md.digest(); }

  public void reset() { md.reset(); }

  public int getDigestLength() { return md.getDigestLength(); }

  public Asn1ObjectIdentifier getHashId() { return hashId; }

  public Asn1ObjectIdentifier getRsaSignatureId() { return new Asn1ObjectIdentifier(rsaSignatureId); }

  public Asn1ObjectIdentifier getEcSignatureId() { return new Asn1ObjectIdentifier(ecSignatureId); }

  @Override
  public String getName() { return getAlgorithmName() + " hash algorithm"; }

  @Override
  public String getAlgorithmName() { return md.getAlgorithm(); }

  @Override
  public int getErrorCode() { return 6030; }

  @Override
  public Date getExpiry(int bits, int paramBits) { return expiry; }
}
