/*
 * Base of the hash algorithms: each subclass supplies a JCA MessageDigest, the hash OID, the RSA
 * and EC signature algorithm ids, and an expiry date. Hashing goes through the one wrapped
 * MessageDigest, so an instance keeps state between update and digest, and newInstance is needed
 * for a separate hash.
 */
package welroren.secsignerext;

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
    this.hashId = new Asn1ObjectIdentifier(Asn1ObjectIdentifier.oid(hashOid));
    this.rsaSignatureId = rsaSignatureId;
    this.ecSignatureId = ecSignatureId;
    this.expiry = expiry;
  }

  /**
   * Wraps a missing algorithm as IllegalStateException, so a subclass can call this in its
   * constructor without a throws clause.
   */
  protected static MessageDigest jca(String name) {
    try {
      return MessageDigest.getInstance(name);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException("Hash algorithm " + name + " is not available: " + e.getMessage());
    }
  }

  /**
   * Midnight starting 1 January of year y, in the default time zone.
   */
  protected static Date year(int y) {
    return new GregorianCalendar(y, 0, 1).getTime();
  }

  /** A fresh hasher of the same algorithm. */
  public abstract Digest newInstance();

  public void update(byte[] data) { md.update(data); }

  public byte[] digest() { return md.digest(); }

  public void reset() { md.reset(); }

  public int getDigestLength() { return md.getDigestLength(); }

  public Asn1ObjectIdentifier getHashId() { return hashId; }

  /**
   * A new object is built from the stored bytes on each call.
   */
  public Asn1ObjectIdentifier getRsaSignatureId() { return new Asn1ObjectIdentifier(rsaSignatureId); }

  public Asn1ObjectIdentifier getEcSignatureId() { return new Asn1ObjectIdentifier(ecSignatureId); }

  @Override
  public String getName() { return getAlgorithmName() + " hash algorithm"; }

  @Override
  public String getAlgorithmName() { return md.getAlgorithm(); }

  @Override
  public int getErrorCode() { return 6030; }

  /**
   * Key and parameter sizes do not matter here; every size gets the one expiry given to the
   * constructor.
   */
  @Override
  public Date getExpiry(int bits, int paramBits) { return expiry; }
}
