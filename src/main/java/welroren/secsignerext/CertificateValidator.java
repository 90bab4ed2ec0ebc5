package welroren.secsignerext;

import java.io.IOException;

/**
 * Checks a certificate chain (leaf first) for a host.
 */
public interface CertificateValidator
{
  void validate(X509Certificate2[] chain, String hostname) throws IOException;
}
