/*
 * PKCS#1 v1.5 signature padding, with error code 6032 and a null expiry, meaning no end date, for
 * every key size.
 */
package welroren.secsignerext;

import java.util.Date;

/** The RSASSA-PKCS1-v1_5 padding; no known end date. */
public class Pkcs1Padding extends SignaturePadding {
  @Override
  public String getName() { return "PKCS#1 v1.5 signature padding"; }

  @Override
  public String getAlgorithmName() { return "RSASSA-PKCS1-v1_5"; }

  @Override
  public int getErrorCode() { return 6032; }

  @Override
  public Date getExpiry(int bits, int paramBits) { return null; }
}
