/*
 * An immutable pair of modulus and public exponent, which RsaVerifier reads to check signatures.
 */
package welroren.secsignerext;

import java.math.BigInteger;

/** An RSA public key. */
public class RsaKeyParams {
  private final BigInteger modulus, publicExponent;

  public RsaKeyParams(BigInteger modulus, BigInteger publicExponent) {
    this.modulus = modulus;
    this.publicExponent = publicExponent;
  }

  public BigInteger getModulus() {
    return modulus;
  }

  public BigInteger getPublicExponent() {
    return publicExponent;
  }
}
