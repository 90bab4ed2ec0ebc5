package welroren.secsignerext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Base64;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * The trust store job: a chain leading to a root in cacert.pem of a test-made SecSigner.jar, the
 * missing intermediate downloaded from a local AIA server. The jar is handed to the code through
 * TransportSettings, which TrustStoreValidator reads before it looks for SecSigner.jar itself.
 */
@Timeout(120)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TrustStoreValidatorTest
{
  static HttpServer server;
  /**
   * Counts requests to /ca.cer across all tests, so a test that checks it must reset it first.
   */
  static final AtomicInteger downloads = new AtomicInteger();
  static KeyPair rootKey, interKey, leafKey;
  static byte[] root, inter;
  static String base;
  /**
   * Each call of cert takes the next value, so every certificate made in this class gets its own
   * serial number.
   */
  static int serial = 1;

  @BeforeAll
  static void setUp(@TempDir Path dir) throws Exception
  {
    // Port 0 lets the system choose a free port, which is read back into base once the server has
    // started.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/ca.cer", ex -> {
      downloads.incrementAndGet();
      // The handler reads inter only when a request arrives, which is after setUp has assigned it;
      // the length header is the exact byte count of the body written below.
      ex.sendResponseHeaders(200, inter.length);
      try (OutputStream out = ex.getResponseBody())
      {
        out.write(inter);
      }
    });
    server.createContext("/missing.cer", ex -> {
      // A length of -1 sends the 404 with no body.
      ex.sendResponseHeaders(404, -1);
      ex.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();

    rootKey = TestPki.rsa();
    interKey = TestPki.rsa();
    leafKey = TestPki.rsa();
    // The root is self-signed with its own key, so its subject and issuer names are equal.
    root = cert("CN=Test Root", rootKey, "CN=Test Root", rootKey, 30, true, null, null);
    inter = cert("CN=Test Intermediate", interKey, "CN=Test Root", rootKey, 30, true, null, null);

    // the shipped Mozilla list plus the test root, so that the whole list is loaded as well
    String pem = new String(TrustStoreValidatorTest.class.getResourceAsStream("/cacert.pem")
      .readAllBytes(), StandardCharsets.US_ASCII) + "Test Root\n-----BEGIN CERTIFICATE-----\n"
      + Base64.getMimeEncoder().encodeToString(root) + "\n-----END CERTIFICATE-----\n";
    Path jar = dir.resolve("SecSigner.jar");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile())))
    {
      out.putNextEntry(new JarEntry("cacert.pem"));
      out.write(pem.getBytes(StandardCharsets.US_ASCII));
    }
    TransportSettings.setInstance(new TransportSettings(
      new HttpTransport(new RandomSource(new Random())), 1, 4, new JarResource(jar.toString())));
  }

  @AfterAll
  static void tearDown()
  {
    // Clearing the instance keeps later test classes from reading this class's temporary jar.
    TransportSettings.setInstance(null);
    server.stop(0);
  }

  /** Like TestPki.cert, with a validity of days from now, a DNS name and a caIssuers path. */
  static byte[] cert(String dn, KeyPair key, String issuerDn, KeyPair issuerKey, int days,
    boolean ca, String host, String aia) throws Exception
  {
    // Validity starts two days back so that a new certificate is already valid, and ends days from
    // now; days = -1 gives an end one day in the past, that is an expired certificate.
    long now = System.currentTimeMillis(), day = 86400000L;
    X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuerDn),
      BigInteger.valueOf(serial++), new Date(now - 2 * day), new Date(now + days * day),
      new X500Name(dn), key.getPublic());
    b.addExtension(TestPki.subjectKeyId(key.getPublic()));
    b.addExtension(TestPki.authorityKeyId(issuerKey.getPublic()));
    // Only CA certificates get the extensions from TestPki.ca(); an empty array adds nothing for a
    // leaf.
    for (Extension e : ca ? TestPki.ca() : new Extension[0])
    {
      b.addExtension(e);
    }
    if (null != host)
    {
      b.addExtension(TestPki.ext(Extension.subjectAlternativeName, false,
        new GeneralNames(new GeneralName(GeneralName.dNSName, host))));
    }
    if (null != aia)
    {
      b.addExtension(TestPki.ext(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
        AccessDescription.id_ad_caIssuers, new GeneralName(GeneralName.uniformResourceIdentifier, base + aia))));
    }
    // The certificate is signed with the issuer's private key, so a chain check can verify it with
    // the issuer's public key.
    return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey.getPrivate())).getEncoded();
  }

  /**
   * The order of the arguments is kept, so callers pass the leaf first and its issuers after it.
   */
  static X509Certificate2[] chain(byte[]... certs) throws Exception
  {
    X509Certificate2[] chain = new X509Certificate2[certs.length];
    for (int i = 0; i < certs.length; i++)
    {
      chain[i] = new X509Certificate2(certs[i]);
    }
    return chain;
  }

  static byte[] leaf(String host, String aia, int days) throws Exception
  {
    // Every leaf uses the shared leaf key and is issued by the test intermediate, so its chain
    // ends at the test root.
    return cert("CN=Test Leaf", leafKey, "CN=Test Intermediate", interKey, days, false, host, aia);
  }

  /** First, as a loaded trust store stays cached: an empty Java trust store and a jar without cacert.pem. */
  @Test
  @Order(1)
  void refusesWhenNoTrustStoreHasCertificates(@TempDir Path dir) throws Exception
  {
    TransportSettings settings = TransportSettings.getInstance();
    Path jar = dir.resolve("empty.jar");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile())))
    {
      out.putNextEntry(new JarEntry("other.txt"));
    }
    // The property is cleared in finally, so later tests see the default Java trust store again.
    System.setProperty("javax.net.ssl.trustStore", "NONE");
    TransportSettings.setInstance(new TransportSettings(
      new HttpTransport(new RandomSource(new Random())), 1, 4, new JarResource(jar.toString())));
    try
    {
      // The chain is complete up to the intermediate, so the refusal comes only from there being
      // no trusted root.
      assertThrows(IOException.class, () -> new TrustStoreValidator().validate(
        chain(leaf("test.local", null, 10), inter), "test.local"));
    }
    finally
    {
      System.clearProperty("javax.net.ssl.trustStore");
      // Puts back the settings from setUp, with the jar that holds the test root.
      TransportSettings.setInstance(settings);
    }
  }

  @Test
  void acceptsLeafAfterOneDownloadOfItsIssuer() throws Exception
  {
    downloads.set(0);
    // The chain holds only the leaf, so the intermediate has to come from /ca.cer; exactly one
    // download is expected.
    new TrustStoreValidator().validate(chain(leaf("test.local", "/ca.cer", 10)), "test.local");
    assertEquals(1, downloads.get());
    // a wildcard name stands for one label
    new TrustStoreValidator().validate(chain(leaf("*.test.local", null, 10), inter), "WWW.test.local");
  }

  @Test
  void refusesWrongHostName() throws Exception
  {
    TrustStoreValidator v = new TrustStoreValidator();
    assertThrows(IOException.class, () -> v.validate(chain(leaf("test.local", "/ca.cer", 10)), "other.local"));
    // A wildcard covers a single label, so a.b.test.local, two labels deeper, must fail.
    assertThrows(IOException.class, () -> v.validate(chain(leaf("*.test.local", null, 10), inter), "a.b.test.local"));
  }

  @Test
  void refusesWhenTheIssuerCannotBeDownloaded() throws Exception
  {
    // The issuer's URL answers 404, so no chain can be built.
    assertThrows(IOException.class, () -> new TrustStoreValidator().validate(
      chain(leaf("test.local", "/missing.cer", 10)), "test.local"));
  }

  @Test
  void refusesUntrustedRootExpiredCertAndNonCaIssuer() throws Exception
  {
    TrustStoreValidator v = new TrustStoreValidator();
    KeyPair otherKey = TestPki.rsa();
    byte[] otherRoot = cert("CN=Other Root", otherKey, "CN=Other Root", otherKey, 30, true, null, null);
    byte[] otherLeaf = cert("CN=Test Leaf", leafKey, "CN=Other Root", otherKey, 10, false, "test.local", null);
    // Other Root is not in the trust list, even though the chain itself is consistent.
    assertThrows(IOException.class, () -> v.validate(chain(otherLeaf, otherRoot), "test.local"));
    // the issuer's signature must match, whatever its name
    byte[] forged = cert("CN=Test Leaf", leafKey, "CN=Test Root", otherKey, 10, false, "test.local", null);
    // The name links the forged leaf to the trusted root, but the root's key can't verify its
    // signature.
    assertThrows(IOException.class, () -> v.validate(chain(forged, root), "test.local"));
    // Ended one day ago, so the expiry check refuses it.
    assertThrows(IOException.class, () -> v.validate(chain(leaf("test.local", null, -1), inter), "test.local"));
    // a leaf (no CA flag) can't issue certificates
    byte[] byLeaf = cert("CN=Sub", interKey, "CN=Test Leaf", leafKey, 10, false, "test.local", null);
    assertThrows(IOException.class, () -> v.validate(
      chain(byLeaf, leaf("test.local", null, 10), inter), "test.local"));
  }
}
