/*
 * Creates throwaway key pairs and X.509 certificates: rsa and ec make keys, the extension helpers
 * build extension values, and cert signs a certificate through the Bouncy Castle provider held in
 * BC; root combines cert and ca into a self-signed CA. Serial numbers come from one static
 * counter, so certificates made in one run get distinct serials.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Makes keys and certificates for the tests with bcpkix.
 */
final class TestPki {
  /**
   * Provider instance handed by reference to EC key generation and certificate signing.
   */
  static final BouncyCastleProvider BC = new BouncyCastleProvider();
  /**
   * Next certificate serial, starting at 1000 and raised by one on each cert call.
   */
  private static long serial = 1000;

  private TestPki() {
  }

  static KeyPair rsa() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    // 2048-bit RSA from the default JCA provider, not BC.
    g.initialize(2048);
    return g.generateKeyPair();
  }

  /** curve e.g. "secp256r1", "secp384r1", "brainpoolP256r1" */
  static KeyPair ec(String curve) throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
    g.initialize(new ECGenParameterSpec(curve));
    return g.generateKeyPair();
  }

  static Extension ext(ASN1ObjectIdentifier oid, boolean critical, ASN1Encodable value) throws Exception {
    // The value is DER-encoded and stored as the extension's octet string.
    return new Extension(oid, critical, value.toASN1Primitive().getEncoded());
  }

  /** basicConstraints CA and keyUsage keyCertSign + cRLSign, both critical */
  static Extension[] ca() throws Exception {
    return new Extension[] { ext(Extension.basicConstraints, true, new BasicConstraints(true)),
        ext(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign)) };
  }

  static Extension subjectKeyId(PublicKey key) throws Exception {
    return ext(Extension.subjectKeyIdentifier, false, new JcaX509ExtensionUtils().createSubjectKeyIdentifier(key));
  }

  static Extension authorityKeyId(PublicKey issuerKey) throws Exception {
    return ext(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(issuerKey));
  }

  /**
   * DER certificate for subjectKey signed by issuerKey, valid from yesterday for a year.
   * sigAlg e.g. "SHA256withRSA", "SHA256withRSAandMGF1" (PSS), "SHA384withECDSA".
   */
  static byte[] cert(String subject, PublicKey subjectKey, String issuer, PrivateKey issuerKey, String sigAlg,
      Extension... exts) throws Exception {
    long now = System.currentTimeMillis();
    // serial++ hands out the current value, so the first certificate gets 1000; the L makes 365 *
    // 86400000 a long, 31536000000, which would overflow as int.
    X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(serial++),
        new Date(now - 86400000L), new Date(now + 365 * 86400000L), new X500Name(subject), subjectKey);
    // Extensions are added in the given order; none gives a certificate without extensions.
    for (Extension e : exts) b.addExtension(e);
    return b.build(new JcaContentSignerBuilder(sigAlg).setProvider(BC).build(issuerKey)).getEncoded();
  }

  /** Self-signed CA certificate. */
  static byte[] root(String name, KeyPair keys, String sigAlg) throws Exception {
    // Subject and issuer share name and key pair, and the CA extensions are always added.
    return cert(name, keys.getPublic(), name, keys.getPrivate(), sigAlg, ca());
  }
}
