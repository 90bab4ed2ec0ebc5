package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

/**
 * A point on the elliptic curve of an EC domain (affine coordinates).
 * A null x coordinate marks the point at infinity.
 */
public class EcPoint {
  private final EcDomainParams domain;
  private final BigInteger x, y;
  // the encoding the point was read from, given back unchanged by getEncodedPoint
  private byte[] encoded;

  private EcPoint(EcDomainParams domain, BigInteger x, BigInteger y, boolean check) throws ParseException {
    this.domain = domain;
    this.x = x;
    this.y = y;
    if (check && !isOnCurve(domain)) throw new ParseException("EC point is not on the curve.", 0);
  }

  public EcPoint(EcDomainParams domain, BigInteger x, BigInteger y) throws ParseException {
    this(domain, x, y, true);
  }

  /**
   * Decodes a SEC 1 point: 04 || X || Y, or 02/03 || X (compressed).
   */
  public EcPoint(EcDomainParams domain, byte[] encodedPoint) throws ParseException {
    this(domain, decode(domain, encodedPoint), true);
    encoded = encodedPoint.clone();
  }

  private EcPoint(EcDomainParams domain, BigInteger[] xy, boolean check) throws ParseException {
    this(domain, xy[0], xy[1], check);
  }

  private static BigInteger[] decode(EcDomainParams d, byte[] e) throws ParseException {
    BigInteger p = d.getPrime();
    int flen = (p.bitLength() + 7) / 8;
    if (e.length == 2 * flen + 1 && e[0] == 4) {
      byte[] xb = new byte[flen], yb = new byte[flen];
      System.arraycopy(e, 1, xb, 0, flen);
      System.arraycopy(e, 1 + flen, yb, 0, flen);
      return new BigInteger[] { new BigInteger(1, xb), new BigInteger(1, yb) };
    }
    if (e.length == flen + 1 && (e[0] == 2 || e[0] == 3)) {
      byte[] xb = new byte[flen];
      System.arraycopy(e, 1, xb, 0, flen);
      BigInteger x = new BigInteger(1, xb);
      if (!p.testBit(0) || !p.testBit(1))
        throw new ParseException("Compressed EC points are only supported for primes p = 3 mod 4.", 0);
      BigInteger rhs = x.pow(3).add(d.getCurveA().multiply(x)).add(d.getCurveB()).mod(p);
      BigInteger y = rhs.modPow(p.add(BigInteger.ONE).shiftRight(2), p);
      if (y.testBit(0) != (e[0] == 3)) y = p.subtract(y).mod(p);
      return new BigInteger[] { x, y };
    }
    throw new ParseException("Invalid EC point encoding of length " + e.length, 0);
  }

  private boolean isOnCurve(EcDomainParams d) {
    if (null == x) return true;
    BigInteger p = d.getPrime();
    if (x.signum() < 0 || x.compareTo(p) >= 0 || y.signum() < 0 || y.compareTo(p) >= 0) return false;
    BigInteger rhs = x.pow(3).add(d.getCurveA().multiply(x)).add(d.getCurveB()).mod(p);
    return y.multiply(y).mod(p).equals(rhs);
  }

  /** Returns this point bound to the given domain; it must lie on its curve. */
  public EcPoint onDomain(EcDomainParams d) throws ParseException {
    if (!isOnCurve(d)) throw new ParseException("EC point is not on the curve of the domain.", 0);
    EcPoint ret = new EcPoint(d, x, y, false);
    ret.encoded = encoded;
    return ret;
  }

  public EcPoint add(EcPoint q) throws ParseException {
    if (null == x) return q;
    if (null == q.x) return this;
    BigInteger p = domain.getPrime();
    BigInteger lambda;
    if (x.equals(q.x)) {
      // P + (-P) = O, and doubling a point with y = 0 gives O as well
      if (!y.equals(q.y) || y.signum() == 0) return new EcPoint(domain, null, null, false);
      lambda = x.pow(2).multiply(BigInteger.valueOf(3)).add(domain.getCurveA())
          .multiply(y.shiftLeft(1).modInverse(p)).mod(p);
    } else {
      lambda = q.y.subtract(y).multiply(q.x.subtract(x).modInverse(p)).mod(p);
    }
    BigInteger x3 = lambda.pow(2).subtract(x).subtract(q.x).mod(p);
    BigInteger y3 = lambda.multiply(x.subtract(x3)).subtract(y).mod(p);
    return new EcPoint(domain, x3, y3, false);
  }

  /** k * P by double and add; k = 0 gives the point at infinity. */
  public EcPoint multiply(BigInteger k) throws ParseException {
    EcPoint r = new EcPoint(domain, null, null, false);
    for (int i = k.bitLength() - 1; i >= 0; i--) {
      r = r.add(r);
      if (k.testBit(i)) r = r.add(this);
    }
    return r;
  }

  public BigInteger getX() { return x; }

  public BigInteger getY() { return y; }

  public EcDomainParams getCurve() { return domain; }

  public EcDomainParams getDomain() { return domain; }

  /** Size of the field in bits, rounded up to whole octets. */
  public int getKeyBits() { return 8 * ((domain.getPrime().bitLength() + 7) / 8); }

  /** The uncompressed SEC 1 encoding, or the bytes the point was read from. */
  public byte[] getEncodedPoint() {
    if (null != encoded) return encoded.clone();
    int flen = (domain.getPrime().bitLength() + 7) / 8;
    byte[] out = new byte[2 * flen + 1];
    out[0] = 4;
    put(x, out, 1, flen);
    put(y, out, 1 + flen, flen);
    return out;
  }

  private static void put(BigInteger v, byte[] out, int off, int len) {
    byte[] b = v.toByteArray();
    int n = Math.min(b.length, len);
    System.arraycopy(b, b.length - n, out, off + len - n, n);
  }

  @Override
  public String toString() {
    return null == x ? "infinity" : "(x=" + x.toString(16) + ", y=" + y.toString(16) + ")";
  }
}
