/*
 * RSASSA-PSS signature padding, with error code 6033 and a null expiry, meaning no end date, for
 * every key size.
 */
package welroren.secsignerext;

import java.util.Date;

/** The RSASSA-PSS padding; no known end date. */
public class PssPadding extends SignaturePadding {
  @Override
  public String getName() { return "PSS signature padding"; }

  @Override
  public String getAlgorithmName() { return "RSASSA-PSS"; }

  @Override
  public int getErrorCode() { return 6033; }

  @Override
  public Date getExpiry(int bits, int paramBits) { return null; }
}
