/*
 * Holds an EC private value and its public point exactly as given; nothing checks that the two
 * belong together.
 */
package welroren.secsignerext;

import java.math.BigInteger;

/** An EC private key and its public point. */
public class EcKeyPair {
  private final BigInteger privateKey;
  private final EcPoint publicKey;

  public EcKeyPair(BigInteger privateKey, EcPoint publicKey) {
    this.privateKey = privateKey;
    this.publicKey = publicKey;
  }

  public BigInteger getPrivateKey() { return privateKey; }

  public EcPoint getPublicKey() { return publicKey; }
}
