/*
 * Holds a primary and a secondary CardKey together with challenge, ciphertext, random and
 * signature byte arrays. All six are stored exactly as passed to the constructor, without copying,
 * and only the two keys have getters.
 */
package welroren.secsignersigg;

public class KeyPairHolder
{
  private byte[] challenge;

  private byte[] ciphertext;

  private CardKey primaryKey;

  private CardKey secondaryKey;

  private byte[] randomData;

  private byte[] signatureData;


  public CardKey getPrimaryKey()
  {
    return this.primaryKey;
  }

  public CardKey getSecondaryKey()
  {
    return this.secondaryKey;
  }


  public KeyPairHolder(byte[] challenge, byte[] ciphertext, CardKey primaryKey, CardKey secondaryKey, byte[] randomData, byte[] signatureData)
  {
    this.challenge = challenge;
    this.ciphertext = ciphertext;
    this.primaryKey = primaryKey;
    this.secondaryKey = secondaryKey;
    this.randomData = randomData;
    this.signatureData = signatureData;
  }
}
