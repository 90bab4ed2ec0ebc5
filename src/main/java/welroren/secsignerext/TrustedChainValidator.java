package welroren.secsignerext;

import java.io.IOException;
import java.util.HashSet;

/**
 * Accepts a chain that leads to trusted certificates and whose leaf names the host.
 */
public class TrustedChainValidator implements CertificateValidator
{
  private ChainValidator chainValidator;
  private HashSet<ByteKey> trustedCerts;

  /**
   * @param trustedCerts encodings of certificates that are trusted when they are in the chain
   */
  public TrustedChainValidator(ChainValidator chainValidator, HashSet<ByteKey> trustedCerts)
  {
    this.chainValidator = chainValidator;
    this.trustedCerts = trustedCerts;
  }

  /**
   * @see CertificateValidator#validate(X509Certificate2[], String)
   */
  @Override
  public void validate(X509Certificate2[] chain, String hostname) throws IOException
  {
    if (null == chain || chain.length == 0)
    {
      throw new IOException("The certificate chain is empty");
    }
    chainValidator.validate(chain, trustedCerts);
    if (null != hostname && !matchesHost(chain[0].getDomainNames(), hostname.toLowerCase()))
    {
      throw new IOException("The certificate for " + chain[0].getDomainNamesJoined()
        + " does not match the host name " + hostname);
    }
  }

  /** Exact names, or "*." for one leftmost label. */
  private static boolean matchesHost(String[] names, String host)
  {
    for (String name : names)
    {
      if (name.equals(host))
      {
        return true;
      }
      int dot = host.indexOf('.');
      if (name.startsWith("*.") && dot > 0 && host.substring(dot).equals(name.substring(1)))
      {
        return true;
      }
    }
    return false;
  }
}
