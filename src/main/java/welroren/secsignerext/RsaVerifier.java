package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Verifies RSA signatures (PKCS#1 v1.5 and PSS) with a public key.
 */
public class RsaVerifier extends SignatureVerifier {

  /**
   * Checks a signature over a hash.
   * @param saltLength the PSS salt length; 0 selects PKCS#1 v1.5 with a DigestInfo
   * @param hashOid the OID of the hash algorithm that made the digest
   * @return true if the signature is valid
   */
  public static boolean verify(byte[] signature, byte[] digest, int saltLength, Asn1ObjectIdentifier hashOid, RsaKeyParams key) {
    BigInteger n = key.getModulus();
    BigInteger s = new BigInteger(1, signature);
    if (s.compareTo(n) >= 0) return false;
    byte[] m = s.modPow(key.getPublicExponent(), n).toByteArray();
    // I2OSP: exactly as many octets as the modulus
    int k = (n.bitLength() + 7) / 8;
    byte[] em = new byte[k];
    int len = Math.min(m.length, k);
    System.arraycopy(m, m.length - len, em, k - len, len);
    try {
      if (saltLength > 0) {
        // EMSA-PSS works on emLen = ceil((modBits - 1) / 8) octets
        if ((n.bitLength() - 1) % 8 == 0) {
          if (em[0] != 0) return false;
          byte[] shorter = new byte[k - 1];
          System.arraycopy(em, 1, shorter, 0, k - 1);
          em = shorter;
        }
        Pkcs1Util.verifyPss(hashOid, digest, em, saltLength);
        return true;
      }
      return DnComparator.bytesEqual(Pkcs1Util.extractPayload(em, hashOid), digest);
    } catch (ParseException e) {
      Log.debug("RSA signature rejected: " + e.getMessage());
      return false;
    }
  }

  @Override
  public String getName() { return "RSA signature algorithm"; }

  @Override
  public String getAlgorithmName() { return "RSA"; }

  @Override
  public int getErrorCode() { return 6031; }

  /** bits = length of the modulus. */
  @Override
  public Date getExpiry(int bits, int paramBits) {
    if (bits < 1024) return new GregorianCalendar(2001, 0, 1).getTime();
    if (bits < 2000) return new GregorianCalendar(2016, 0, 1).getTime();
    return null;
  }
}
