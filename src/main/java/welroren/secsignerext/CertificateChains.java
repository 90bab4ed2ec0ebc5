package welroren.secsignerext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers for certificate chains.
 */
public class CertificateChains
{
  /** Returns a modifiable list of the chain's certificates. */
  public static List<X509Certificate2> toList(X509Certificate2[] chain)
  {
    return new ArrayList<X509Certificate2>(Arrays.asList(chain));
  }
}
