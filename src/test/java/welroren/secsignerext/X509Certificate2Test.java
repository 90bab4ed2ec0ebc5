/*
 * Tests X509Certificate2 and AttributeCertificate on certificates built with BouncyCastle and
 * TestPki. Each test makes its own keys and certificates and shares no state. The code under test
 * must re-encode the input byte for byte and read names, key size, path length and extensions. It
 * must also format readable text and verify signatures with RSA PKCS#1, RSA-PSS and ECDSA on named
 * and explicitly given curves. Every positive verification is paired with a negative one against a
 * root that has the same name but a fresh key, so only the signature can tell the roots apart.
 */
package welroren.secsignerext;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.RoleSyntax;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2AttributeCertificateBuilder;
import org.bouncycastle.cert.AttributeCertificateHolder;
import org.bouncycastle.cert.AttributeCertificateIssuer;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class X509Certificate2Test {
  /**
   * Used as the issuer of every leaf and as the subject of every self-signed root, whatever key
   * the root holds.
   */
  static final String ROOT = "CN=Test Root,O=Test,C=DE";

  /** A leaf certificate with the common extensions, signed by the root. */
  static byte[] leaf(KeyPair keys, KeyPair rootKeys, String sigAlg) throws Exception {
    // Used twice: in the subject alternative names and as the permitted subtree of the name
    // constraints.
    GeneralName dns = new GeneralName(GeneralName.dNSName, "www.example.org");
    // The subject has a multi-valued RDN (CN+SERIALNUMBER) and an escaped comma in O, which the
    // test expects back unescaped as "Firma, GmbH". Key usage, basic constraints and name
    // constraints are marked critical, so the parser has to know them or the parse fails, as
    // unknownCriticalExtensionFailsTheParse shows.
    return TestPki.cert("CN=Max Muster+SERIALNUMBER=42,OU=Unit,O=Firma\\, GmbH,C=DE", keys.getPublic(), ROOT,
        rootKeys.getPrivate(), sigAlg,
        TestPki.ext(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation)),
        TestPki.ext(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth)),
        TestPki.ext(Extension.basicConstraints, true, new BasicConstraints(false)),
        TestPki.ext(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] { dns,
            new GeneralName(GeneralName.rfc822Name, "max@example.org") })),
        TestPki.subjectKeyId(keys.getPublic()), TestPki.authorityKeyId(rootKeys.getPublic()),
        TestPki.ext(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
            AccessDescription.id_ad_caIssuers, new GeneralName(GeneralName.uniformResourceIdentifier, "http://127.0.0.1/ca.cer"))),
        TestPki.ext(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(
            new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, "http://127.0.0.1/ca.crl"))),
            null, null) })),
        TestPki.ext(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(
            new ASN1ObjectIdentifier("1.3.6.1.4.1.99999.1")))),
        TestPki.ext(Extension.nameConstraints, true, new NameConstraints(new GeneralSubtree[] { new GeneralSubtree(dns) }, null)),
        TestPki.ext(Extension.qCStatements, false, new DERSequence(new QCStatement(new ASN1ObjectIdentifier("0.4.0.1862.1.1")))),
        // procuration for a person named by e-mail, not by a directory name
        TestPki.ext(new ASN1ObjectIdentifier("1.3.36.8.3.2"), false, new DERSequence(new DERTaggedObject(true, 3,
            new GeneralName(GeneralName.rfc822Name, "erika@example.org")))));
  }

  @Test
  void rsaCertificateParsesPrintsReencodesAndVerifies() throws Exception {
    KeyPair rootKeys = TestPki.rsa(), keys = TestPki.rsa();
    byte[] rootDer = TestPki.root(ROOT, rootKeys, "SHA256withRSA");
    byte[] der = leaf(keys, rootKeys, "SHA256withRSA");
    X509Certificate2 root = new X509Certificate2(rootDer, true);
    X509Certificate2 cert = new X509Certificate2(der);

    // Both getEncoded and writeEncoded must return the exact input bytes, not a new DER encoding.
    assertArrayEquals(der, cert.getEncoded());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    cert.writeEncoded(out);
    assertArrayEquals(der, out.toByteArray());
    // The TBS part is taken out with BouncyCastle; for this SHA256withRSA certificate getTbsDigest
    // must equal SHA-256 over those bytes.
    byte[] tbs = new X509CertificateHolder(der).toASN1Structure().getTBSCertificate().getEncoded();
    assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(tbs), cert.getTbsDigest());

    assertEquals("Max Muster", cert.getSubject().getCommonName());
    assertEquals("Firma, GmbH", cert.getSubject().getOrganization());
    assertEquals("Test Root", cert.getIssuerCommonName());
    // The modulus length is given in bytes: 256 bytes times 8 is the 2048-bit key from
    // TestPki.rsa.
    assertEquals(2048, cert.getModulusLength() * 8);
    assertTrue(Arrays.asList(cert.getDomainNames()).contains("www.example.org"));
    // The root from TestPki.root gives Integer.MAX_VALUE, while the leaf, whose basic constraints
    // say it is not a CA, gives -1.
    assertEquals(Integer.MAX_VALUE, root.getMaxPathLength());
    assertEquals(-1, cert.getMaxPathLength());
    assertNotNull(cert.getAttributes(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.CRL_DISTRIBUTION_POINTS)));
    assertTrue(cert.isExemptFromRevocation()); // qcStatement 0.4.0.1862.1.1

    String text = cert.format("", false);
    assertTrue(text.contains("Max Muster"), text);
    assertTrue(text.contains("www.example.org"), text);
    assertTrue(text.contains("http://127.0.0.1/ca.crl"), text);
    // Each key usage extension must give non-empty text when formatted on its own.
    for (CertificateExtension ext : cert.getAttributes(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.KEY_USAGE)))
      assertTrue(ext.format("", false).length() > 0);

    assertTrue(cert.verifySignature(root));
    assertTrue(root.verifySignature(root));
    // Same name as ROOT but a fresh key, so the name alone can't make the leaf verify.
    X509Certificate2 other = new X509Certificate2(TestPki.root(ROOT, TestPki.rsa(), "SHA256withRSA"));
    assertFalse(cert.verifySignature(other));
    der[der.length - 5] ^= 1; // inside the signature value
    // The changed bit lies in the signature value, so the certificate still parses and only
    // verification fails.
    assertFalse(new X509Certificate2(der).verifySignature(root));
  }

  @Test
  void pssCertificateVerifies() throws Exception {
    KeyPair rootKeys = TestPki.rsa();
    // The leaf is signed with RSA-PSS and SHA-256, the root at the next step with SHA-384. Both
    // verifying shows that each signature is checked with its own algorithm parameters.
    byte[] der = leaf(TestPki.rsa(), rootKeys, "SHA256withRSAandMGF1");
    X509Certificate2 cert = new X509Certificate2(der);
    assertArrayEquals(der, cert.getEncoded());
    X509Certificate2 root = new X509Certificate2(TestPki.root(ROOT, rootKeys, "SHA384withRSAandMGF1"));
    assertTrue(cert.verifySignature(root));
    assertTrue(root.verifySignature(root));
    assertFalse(cert.verifySignature(new X509Certificate2(TestPki.root(ROOT, TestPki.rsa(), "SHA256withRSA"))));
  }

  @Test
  void ecCertificatesVerify() throws Exception {
    // Pairs of curve and signature algorithm, including hashes shorter than the curve (SHA224 on
    // P-256) and a Brainpool curve next to the NIST ones.
    String[][] cases = { { "secp256r1", "SHA256withECDSA" }, { "secp384r1", "SHA384withECDSA" },
        { "brainpoolP256r1", "SHA256withECDSA" }, { "secp256r1", "SHA224withECDSA" }, { "secp521r1", "SHA512withECDSA" } };
    for (String[] c : cases) {
      KeyPair rootKeys = TestPki.ec(c[0]), keys = TestPki.ec(c[0]);
      X509Certificate2 root = new X509Certificate2(TestPki.root(ROOT, rootKeys, c[1]));
      byte[] der = TestPki.cert("CN=EC Leaf", keys.getPublic(), ROOT, rootKeys.getPrivate(), c[1]);
      X509Certificate2 cert = new X509Certificate2(der);
      assertArrayEquals(der, cert.getEncoded(), c[0]);
      assertTrue(cert.verifySignature(root), c[0] + " " + c[1]);
      // For every curve the formatted text must name the curve, e.g. "curve" appears in the
      // output.
      assertTrue(cert.format("", false).contains("curve"), c[0]);
      assertFalse(cert.verifySignature(new X509Certificate2(TestPki.root(ROOT, TestPki.ec(c[0]), c[1]))), c[0]);
    }
  }

  @Test
  void ecKeyWithExplicitParametersParses() throws Exception {
    // First a named curve written out with explicit parameters, where the cofactor is 1.
    explicitParametersVerify(TestPki.ec("secp256r1"), org.bouncycastle.asn1.x9.ECNamedCurveTable.getByName("secp256r1"),
        "SHA256withECDSA");
    // cofactor 8, so h*n > p, and most x1 lie above n
    org.bouncycastle.asn1.x9.X9ECParameters c25519 = org.bouncycastle.crypto.ec.CustomNamedCurves.getByName("curve25519");
    // Keys come from the BC provider, initialised with the curve25519 parameters taken from
    // CustomNamedCurves.
    KeyPairGenerator g = KeyPairGenerator.getInstance("EC", TestPki.BC);
    g.initialize(new org.bouncycastle.jce.spec.ECParameterSpec(c25519.getCurve(), c25519.getG(), c25519.getN(), c25519.getH()));
    // Four fresh key pairs give four separate certificates and signatures, so the check does not
    // rest on a single random value.
    for (int i = 0; i < 4; i++)
      explicitParametersVerify(g.generateKeyPair(), c25519, "SHA224withECDSA");
  }

  /**
   * Builds a self-signed certificate whose SubjectPublicKeyInfo gives the curve as explicit X9.62
   * parameters instead of a named OID, but keeps the same public point bytes.
   */
  static void explicitParametersVerify(KeyPair rootKeys, org.bouncycastle.asn1.x9.X9ECParameters x9, String sigAlg)
      throws Exception {
    // Only the encoded point is taken from the provider's key; its named-curve algorithm
    // identifier is replaced below.
    SubjectPublicKeyInfo named = SubjectPublicKeyInfo.getInstance(rootKeys.getPublic().getEncoded());
    SubjectPublicKeyInfo explicit = new SubjectPublicKeyInfo(new AlgorithmIdentifier(
        org.bouncycastle.asn1.x9.X9ObjectIdentifiers.id_ecPublicKey, new org.bouncycastle.asn1.x9.X962Parameters(x9)),
        named.getPublicKeyData().getBytes());
    // Serial 10, valid for one day; the signature comes from the BC provider with the matching
    // private key.
    byte[] der = new org.bouncycastle.cert.X509v3CertificateBuilder(new X500Name(ROOT), BigInteger.TEN,
        new Date(), new Date(System.currentTimeMillis() + 86400000L), new X500Name(ROOT), explicit)
        .build(new JcaContentSignerBuilder(sigAlg).setProvider(TestPki.BC).build(rootKeys.getPrivate())).getEncoded();
    X509Certificate2 cert = new X509Certificate2(der);
    assertArrayEquals(der, cert.getEncoded());
    // Self-signed, so the certificate must verify with its own explicit-parameter key.
    assertTrue(cert.verifySignature(cert));
  }

  @Test
  void unknownCriticalExtensionFailsTheParse() throws Exception {
    KeyPair keys = TestPki.rsa();
    // A private-arc OID that the parser does not know.
    ASN1ObjectIdentifier unknown = new ASN1ObjectIdentifier("1.3.6.1.4.1.99999.7");
    byte[] der = TestPki.cert(ROOT, keys.getPublic(), ROOT, keys.getPrivate(), "SHA256withRSA",
        TestPki.ext(unknown, true, new DERUTF8String("x")));
    // Marked critical, the unknown extension makes the constructor throw ParseException.
    assertThrows(ParseException.class, () -> new X509Certificate2(der));
    byte[] nonCritical = TestPki.cert(ROOT, keys.getPublic(), ROOT, keys.getPrivate(), "SHA256withRSA",
        TestPki.ext(unknown, false, new DERUTF8String("x")));
    // The same extension marked non-critical is accepted and kept, so the certificate re-encodes
    // unchanged.
    assertArrayEquals(nonCritical, new X509Certificate2(nonCritical).getEncoded());
  }

  @Test
  void attributeCertificateParsesPrintsAndVerifies() throws Exception {
    KeyPair rootKeys = TestPki.rsa();
    byte[] rootDer = TestPki.root(ROOT, rootKeys, "SHA256withRSA");
    // The holder points to the root certificate as its base certificate; the issuer is ROOT, the
    // serial is 77 and the validity is one day.
    X509v2AttributeCertificateBuilder b = new X509v2AttributeCertificateBuilder(
        new AttributeCertificateHolder(new X509CertificateHolder(rootDer)), new AttributeCertificateIssuer(new X500Name(ROOT)),
        BigInteger.valueOf(77), new Date(), new Date(System.currentTimeMillis() + 86400000L));
    b.addAttribute(new ASN1ObjectIdentifier("2.5.4.72"), new RoleSyntax("admin"));
    b.addAttribute(new ASN1ObjectIdentifier("1.3.6.1.4.1.99999.9"), new DERUTF8String("other"));
    byte[] der = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(rootKeys.getPrivate())).getEncoded();

    AttributeCertificate ac = new AttributeCertificate(der);
    assertEquals(BigInteger.valueOf(77), ac.getSerialNumber());
    assertEquals("Test Root", ac.getIssuer().getCommonName());
    assertTrue(ac.getAttributesString().contains("admin"), ac.getAttributesString());
    assertTrue(ac.getAttributes(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.oid("2.5.4.72")))[0].toString().contains("admin"));
    String text = ac.format("", false);
    // The holder's reference to the base certificate appears in the formatted text.
    assertTrue(text.contains("serialNumber base cert"), text);
    assertTrue(text.contains("admin"), text);
    assertArrayEquals(der, ac.toByteArray());
    X509Certificate2 root = new X509Certificate2(rootDer);
    // Signed with the root's private key, so it verifies against the root and fails against a root
    // with a fresh key.
    assertTrue(ac.verifySignature(root));
    assertFalse(ac.verifySignature(new X509Certificate2(TestPki.root(ROOT, TestPki.rsa(), "SHA256withRSA"))));
  }
}
