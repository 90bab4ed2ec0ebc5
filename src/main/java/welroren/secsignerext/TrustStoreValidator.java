/*
 * Validates an HTTPS certificate chain against two trust sources that are built once and shared
 * across the process: the JVM's default trust managers and a PEM bundle read from a jar resource.
 * validate delegates to validateChain, which tries the Java store first and the bundle second and
 * returns on the first success. When both reject the chain, it follows CA issuer URLs in authority
 * information access extensions to download missing intermediates, then validates the longer chain
 * once more with downloading disabled. The two static getters cache their validators under the
 * class lock and fill the encoded-certificate sets handed to each TrustedChainValidator.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * All state is static, so every instance shares the same cached validators and certificate sets.
 */
public class TrustStoreValidator implements CertificateValidator
{
  /** The trusted Java keystore certificates (may be null) */
  private static ChainValidator javaValidator;

  /** The certificates in the java trust store*/
  private static HashSet<ByteKey> javaTrustedCerts;

  /** The trusted certificates from a Jar resource (may be null) */
  private static ChainValidator mozillaValidator;

  /** The certificates stored as PEM in the Jar with mozilla ca certs*/
  private static HashSet<ByteKey> mozillaTrustedCerts;

  /**
   * @see CertificateValidator#validate(X509Certificate2[], String)
   */
  @Override
  public void validate(X509Certificate2[] chain, String hostname)
    throws IOException
  {
    // Passing false allows one round of issuer downloads if both stores reject the chain.
    validateChain(chain, hostname, false);
  }

  /**
   * Recursive method that can download CA Issuer certs using the AIA extension.
   *
   * @see CertificateValidator#validate(X509Certificate2[], String)
   */
  public void validateChain(X509Certificate2[] chain, String hostname, boolean isRecursiveCall)
    throws IOException
  {
    // Holds the latest rejection. When both stores run and fail, the bundle's exception replaces
    // the Java one and is the one finally thrown. It stays null only when neither store is
    // available.
    IOException firstException = null;

    ChainValidator jvc = getJavaValidator();
    if (null != jvc)
    {
      TrustedChainValidator tcv = new TrustedChainValidator(jvc, javaTrustedCerts);
      try
      {
        tcv.validate(chain, hostname);
        Log.debug("The HTTPS cert chain is trusted by the java system trust store");

        return;
      }
      catch (IOException e)
      {
        firstException = e;
        Log.info(
          "The HTTPS cert chain is not trusted by the java system trust store: "
            + e);
      }
    }
    else
    {
      Log.info("No certificates found in the java system trust store to validate the https cert chain.");
    }

    ChainValidator mvc = getMozillaValidator();
    if (null != mvc)
    {
      TrustedChainValidator tcv = new TrustedChainValidator(mvc, mozillaTrustedCerts);
      try
      {
        tcv.validate(chain, hostname);
        Log.info("The HTTPS cert chain is trusted by the mozilla trust store");

        return;
      }
      catch (IOException e)
      {
        firstException = e;
        Log.info("The HTTPS cert chain is not trusted by the mozilla trust store: "
          + e);
      }
    }
    else
    {
      Log.info("No certificates found in the mozilla trust store to validate the https cert chain.");
    }

    // if we arrive here, then no available trust store accepted the chain
    // or no trust store is available at all
    if ((null != firstException))
    {
      // the https cert chain is not trusted
      Log.warn("The HTTPS cert chain is not trusted!");

      // Only the top-level call looks for issuer URLs. The recursive call skips this block and
      // rethrows, so recursion stops after one level.
      if (!isRecursiveCall)
      {
        if (null != chain && chain.length > 0)
        {
          Log.info(
            "Looking for AIA extension in certs to find URLs to missing intermediate certs.");

          // certsWithNewAIAExt is a work queue of certificates whose extension is still unread.
          // newChainWithAIACerts collects the original chain plus every downloaded certificate.
          List<X509Certificate2> certsWithNewAIAExt = CertificateChains.toList(chain);
          List<X509Certificate2> newChainWithAIACerts = CertificateChains.toList(
            chain);
          // Lets an issuer URL shared by several certificates, or one reached again through later
          // downloads, be fetched only once.
          Set<String> checkedURLs = new HashSet<String>();
          CertificateValidator newCertValidator = new CertificateValidator() {
            // no check for the download connection; the downloaded certs
            // are validated in the recursive call
            @Override
            public void validate(X509Certificate2[] chain, String hostname)
              throws IOException
            {
            }

          };

          // Works breadth first: each downloaded certificate is appended to the queue, so its own
          // issuer URL is followed too (leaf, then intermediate A, then intermediate B). The loop
          // ends because each URL is fetched at most once and certificates already in the chain
          // are not queued again.
          while (certsWithNewAIAExt.size() > 0)
          {
            X509Certificate2 cert = certsWithNewAIAExt.remove(0);
            Log.debug("Checking certificate \"" + cert.getDomainNamesJoined() + "\"");

            CertificateExtension[] exts = cert.getAttributes(
              new Asn1ObjectIdentifier(Asn1ObjectIdentifier.OID_AUTHORITY_INFO_ACCESS));

            if (null != exts)
            {
              Log.debug("Found AIA extension.");
              for (int i = 0; i < exts.length; i++)
              {
                if (null != ((AuthorityInfoAccessExtension) exts[i]).getCaIssuerUrls())
                {
                  for (String url : ((AuthorityInfoAccessExtension) exts[i]).getCaIssuerUrls())
                  {
                    // Trimming comes before the checkedURLs lookup and the prefix test, so
                    // surrounding whitespace cannot cause a second download.
                    url = url.trim();

                    if (null != url && checkedURLs.contains(url))
                    {
                      Log.debug("New CA Issuer in AIA extension already checked: "
                        + url);
                    }
                    else if (null != url && !url.isEmpty() && url.toLowerCase().startsWith("http"))
                    {
                      // The prefix test is case-insensitive and also admits https. A URL is
                      // recorded before the download, so a failed fetch is not retried either.
                      checkedURLs.add(url);
                      Log.debug("Downloading CA Issuer in AIA extension: " + url);
                      try
                      {
                        HttpTransport httpTransport;
                        int numTries;
                        int recvTimeout;

                        // Shared TransportSettings supply transport, try count and receive
                        // timeout. Without them, a fresh transport with one try and a timeout of 4
                        // is used.
                        if (TransportSettings.getInstance() != null)
                        {
                          httpTransport = TransportSettings.getInstance().getHttpTransport();
                          numTries = TransportSettings.getInstance().getNumTries();
                          recvTimeout = TransportSettings.getInstance().getRecvTimeout();
                        }
                        else
                        {
                          httpTransport = new HttpTransport(
                            new RandomSource(new Random()));
                          numTries = 1;
                          recvTimeout = 4;
                        }

                        HttpRequest req = new HttpGetRequest(url,
                          "GET", httpTransport, numTries,
                          recvTimeout, newCertValidator, false, 10000, null,
                          null, null, false);
                        req.connect();
                        // The response is read as a PEM object and parsed as a certificate. Any
                        // network or parse failure falls into the catch below, which logs it and
                        // moves on to the next URL.
                        PemObject pemCert = req.getResponse(false);

                        X509Certificate2 newCert = new X509Certificate2(
                          pemCert.getBytes());
                        Log.debug("Successfully downloaded new certificate: "
                          + newCert.getDomainNamesJoined());
                        // Relies on X509Certificate2 equality. A certificate already present is
                        // neither added nor queued, which keeps download cycles from growing the
                        // chain.
                        if (!newChainWithAIACerts.contains(newCert))
                        {
                          newChainWithAIACerts.add(newCert);
                          certsWithNewAIAExt.add(newCert);
                        }
                        else
                        {
                          Log.debug("This certificate is already included in the cert chain. Will skip it");
                        }
                      }
                      catch (Exception ex)
                      {
                        Log.stackTrace(ex);
                        Log.warn("Can't get certificate from URL " + url + ": "
                          + ex.getMessage());
                      }
                    }
                    else
                    {
                      Log.debug("Not a valid CA Issuer in AIA extension: " + url);
                    }
                  }
                }
                else
                {
                  Log.debug("AIA extension does not contain CA Issuer URL.");
                }
              }
            }

          }

          // Revalidates only if something was downloaded. For example, a 1-certificate chain that
          // gained 2 issuers logs "Found 2" and is checked again as 3 certificates.
          if (newChainWithAIACerts.size() > chain.length)
          {
            Log.info("Found "
              + (newChainWithAIACerts.size() - chain.length)
              + " CA Issuer in AIA extension. Will add them to the cert chain and check it again.");
            validateChain(
              newChainWithAIACerts.toArray(
                new X509Certificate2[0]),
              hostname, true);

            return;
          }
          else
          {
            Log.info("Found no CA Issuer in AIA extension");
          }
        }
        else
        {
          Log.debug("cert chain is empty");
        }
      }

      // Reached when the lookup was skipped, found nothing new, or the chain was empty.
      throw firstException;
    }

    // Reached only when neither store produced a validator, because any attempted validation sets
    // firstException.
    throw new IOException(
      "There are no root certificates in the java system trust or the mozilla ca list to validate the HTTPS certificate chain");
  }

  /**
   * Reads the mozilla certificates from cacert.pem in the SecSigner Jar
   * resource and returns a cached certificate validator for them.
   *
   * @return A certificate validator for exactly mozilla CA list certificates or
   *         null if there are no trusted certificates in the resource cacert.pem or if cacert.pem does not exist
   */
  public static synchronized ChainValidator getMozillaValidator()
  {
    // Only a successful load is cached. A null result makes every later call repeat the whole load
    // and rebuild mozillaTrustedCerts.
    if (null != mozillaValidator)
    {
      return mozillaValidator;
    }

    try
    {
      Hashtable trusted = new Hashtable<>();
      mozillaTrustedCerts = new HashSet<ByteKey>();

      JarResource resource = null;

      // The jar comes from TransportSettings when set, otherwise from a file named SecSigner.jar.
      // Failing to open either ends in a null return.
      if (null != TransportSettings.getInstance())
      {
        resource = TransportSettings.getInstance().getJarResource();
      }

      if (null == resource)
      {
        try
        {
          resource = new JarResource("SecSigner.jar");
        }
        catch (Exception ex)
        {
          Log.stackTrace(ex);
        }
      }

      if (null == resource)
      {
        Log.warn(
          "Can't load Mozilla CA list from jar file because the jar file is not found");

        return null;
      }

      String cacertFile = "cacert.pem";
      byte[] cacertBytes = resource.readEntry(cacertFile);
      if (null == cacertBytes)
      {
        Log.warn(
          "Can't load Mozilla CA list from jar file because " + cacertFile
            + " is not found");

        return null;
      }

      // Each PEM block is recorded twice: its raw bytes go into mozillaTrustedCerts, and the
      // parsed certificate is indexed into the table behind the ChainValidator. A block that fails
      // to parse aborts the whole load through the outer catch.
      PemObject[] objects = PemReader.readAll(cacertBytes);

      for (int i = 0; i < objects.length; i++)
      {

        mozillaTrustedCerts.add(new ByteKey(objects[i].getBytes()));
        X509Certificate2 xc = new X509Certificate2(objects[i].getBytes(), true);
        TrustedCertIndexer.addTrustedCert(trusted, xc,
          null, null, null);
        Log.trace("Imported trusted cert " + xc.getSubject().getText()
          + " into Mozilla CA list Cert Chain Validator");

      }
      Log.debug("Loaded " + objects.length + " certificates from Mozilla CA list");

      // An empty bundle yields null rather than a validator with no anchors, so validateChain
      // treats the bundle as unavailable.
      if (objects.length <= 0)
      {
        return null;
      }

      mozillaValidator = new ChainValidator(
        new CaCertsAndInfo(trusted, null, null));

      return mozillaValidator;
    }
    catch (Exception ex)
    {
      Log.stackTrace(ex);
      Log.error("Can't read Mozilla CA list from jar: " + ex);

      return null;
    }
  }

  /**
   * Reads all certificates from the Java keystore and returns
   * a certificate validator for the trusted CAs from the Java keystore.
   *
   * @return A certificate validator for exactly the CA list java keystore certificates or
   *         null if there are no trusted certificates in the java keystore
   */
  public static synchronized ChainValidator getJavaValidator()
  {
    if (null != javaValidator)
    {
      return javaValidator;
    }

    // Any failure, from the factory or from parsing a certificate, is logged and returns null
    // without caching, so the next call tries again.
    try
    {
      Hashtable trusted = new Hashtable<>();
      javaTrustedCerts = new HashSet<ByteKey>();

      // Initialising the default TrustManagerFactory with a null KeyStore makes it use the JVM's
      // default trust store, whose accepted issuers become the anchors.
      TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trustManagerFactory.init((KeyStore)null);

      for (TrustManager trustManager: trustManagerFactory.getTrustManagers())
      {
        if (trustManager instanceof X509TrustManager) {
          X509Certificate[] javaCerts = ((X509TrustManager)trustManager).getAcceptedIssuers();
          for (X509Certificate cert: javaCerts) {
            byte[] certBytes = cert.getEncoded();
            javaTrustedCerts.add(new ByteKey(certBytes));
            X509Certificate2 xc = new X509Certificate2(certBytes, true);
            TrustedCertIndexer.addTrustedCert(trusted, xc,
              null, null, null);
            Log.trace("Imported trusted cert " + xc.getSubject().getText()
              + " into Java KeyStore Cert Chain Validator");
          }
        }
      }

      Log.debug("Loaded " + javaTrustedCerts.size() + " certificates from Java KeyStore");

      // Returns null when nothing was indexed, so validateChain logs the store as empty and moves
      // on to the bundle.
      if (trusted.size() <= 0)
      {
        return null;
      }

      javaValidator = new ChainValidator(
        new CaCertsAndInfo(trusted, null, null));

      return javaValidator;
    }
    catch (Exception ex)
    {
      Log.stackTrace(ex);
      Log.error("Can't read Java KeyStore: " + ex);

      return null;
    }
  }
}
