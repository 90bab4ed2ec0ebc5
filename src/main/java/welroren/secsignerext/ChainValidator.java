package welroren.secsignerext;

import java.io.IOException;
import java.util.Date;
import java.util.Set;

/**
 * Builds the path from a leaf certificate to a trusted CA certificate and checks it.
 */
public class ChainValidator
{
  private CaCertsAndInfo caCerts;

  public ChainValidator(CaCertsAndInfo caCerts)
  {
    this.caCerts = caCerts;
  }

  /**
   * Walks from chain[0] to a trust anchor: an issuer among the CA certificates, or a chain
   * certificate whose encoding is in trustedEncodings. The other chain certificates (in any order)
   * may serve as intermediate CAs. Each issuer must have signed the certificate below it and allow
   * the path length; each certificate must be valid now.
   */
  public void validate(X509Certificate2[] chain, Set<ByteKey> trustedEncodings) throws IOException
  {
    Date now = new Date();
    X509Certificate2 cert = chain[0];
    for (int cas = 0; cas <= chain.length; cas++)
    {
      checkDates(cert, now);
      if (null != trustedEncodings && trustedEncodings.contains(new ByteKey(cert.getEncoded())))
      {
        return;
      }
      X509Certificate2 issuer = null;
      CertificateExtension[] akis = cert.getAttributes(
        new Asn1ObjectIdentifier(Asn1ObjectIdentifier.OID_AUTHORITY_KEY_ID));
      if (null != akis && akis.length == 1
        && null != ((AuthorityKeyIdentifierExtension) akis[0]).getKeyIdentifier())
      {
        issuer = findIssuer(cert, caCerts.getCaCerts(new IssuerSerial(cert.getIssuer(),
          ((AuthorityKeyIdentifierExtension) akis[0]).getKeyIdentifier())), cas);
      }
      if (null == issuer)
      {
        issuer = findIssuer(cert, caCerts.getCaCerts(new IssuerSerial(cert.getIssuer(), null)), cas);
      }
      if (null != issuer)
      {
        checkDates(issuer, now);
        return;
      }
      issuer = findIssuer(cert, chain, cas);
      if (null == issuer)
      {
        throw new IOException("No trusted issuer found for " + cert.getSubject().getText());
      }
      cert = issuer;
    }
    throw new IOException("The certificate chain has a loop");
  }

  /**
   * Returns the first candidate named as the certificate's issuer that signed it and may have
   * cas CA certificates below it, or null.
   */
  private static X509Certificate2 findIssuer(X509Certificate2 cert, X509Certificate2[] candidates,
    int cas)
  {
    if (null == candidates)
    {
      return null;
    }
    for (X509Certificate2 candidate : candidates)
    {
      if (candidate == cert || !candidate.getSubject().equals(cert.getIssuer()))
      {
        continue;
      }
      try
      {
        if (candidate.getMaxPathLength() >= cas && cert.verifySignature(candidate))
        {
          return candidate;
        }
        Log.debug("Not issued by " + candidate.getSubject().getText() + " or path too long");
      }
      catch (Exception e)
      {
        Log.debug("Can't check the signature with " + candidate.getSubject().getText() + ": " + e);
      }
    }
    return null;
  }

  private static void checkDates(X509Certificate2 cert, Date now) throws IOException
  {
    if (now.before(cert.getNotBefore()) || now.after(cert.getNotAfter()))
    {
      throw new IOException("Certificate " + cert.getSubject().getText() + " is not valid now (from "
        + cert.getNotBefore() + " to " + cert.getNotAfter() + ")");
    }
  }
}
