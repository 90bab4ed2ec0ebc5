/*
 * Tests the elliptic-curve, PKCS#1 padding, digest, name and algorithm-check code, cross-checking
 * against the JDK and Bouncy Castle where they offer the same operation. Curves are built from
 * OIDs and checked by multiplying the base point by the order. ECDH results are compared with the
 * JDK's KeyAgreement, and digests are created by OID and compared with direct instances. Names,
 * issuer-and-serial pairs and certificate extensions are parsed from Bouncy Castle encodings and
 * must re-encode to the same bytes.
 */
package welroren.secsignerext;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HexFormat;
import java.util.Vector;

import javax.crypto.KeyAgreement;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.junit.jupiter.api.Test;

class CryptoTest {

  @Test
  void curvesFromOidHaveBasePointsOfTheirOrder() throws Exception {
    byte[][] oids = { Asn1ObjectIdentifier.SECP192R1, Asn1ObjectIdentifier.SECP224R1,
        Asn1ObjectIdentifier.SECP256R1, Asn1ObjectIdentifier.SECP384R1, Asn1ObjectIdentifier.SECP521R1,
        Asn1ObjectIdentifier.SECP256K1, Asn1ObjectIdentifier.SECP192K1, Asn1ObjectIdentifier.PRIME192V2,
        Asn1ObjectIdentifier.BRAINPOOL_P160R1, Asn1ObjectIdentifier.BRAINPOOL_P160T1, Asn1ObjectIdentifier.BRAINPOOL_P192R1,
        Asn1ObjectIdentifier.BRAINPOOL_P192T1, Asn1ObjectIdentifier.BRAINPOOL_P224R1, Asn1ObjectIdentifier.BRAINPOOL_P224T1,
        Asn1ObjectIdentifier.BRAINPOOL_P256R1, Asn1ObjectIdentifier.BRAINPOOL_P256T1, Asn1ObjectIdentifier.BRAINPOOL_P384R1,
        Asn1ObjectIdentifier.BRAINPOOL_P384T1 };
    // The base point times the order must be the point at infinity, which shows up here as a null
    // X; the curve's description is the failure message.
    for (byte[] oid : oids) {
      EcDomainParams d = EcDomainParams.fromAsn1(new Asn1ObjectIdentifier(oid));
      assertNull(d.getBasePoint().multiply(d.getOrder()).getX(), d.toString());
    }
    // An OID that names no curve is rejected.
    assertThrows(ParseException.class,
        () -> EcDomainParams.fromAsn1(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.COMMON_NAME)));
  }

  @Test
  void ecdhMatchesTheJdkAndPointsDecode() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
    g.initialize(new ECGenParameterSpec("secp384r1"));
    // Two JDK key pairs on secp384r1. a's private scalar with b's public point has to give the
    // same secret in both implementations.
    KeyPair a = g.generateKeyPair(), b = g.generateKeyPair();
    KeyAgreement ka = KeyAgreement.getInstance("ECDH");
    ka.init(a.getPrivate());
    ka.doPhase(b.getPublic(), true);
    byte[] secret = ka.generateSecret();

    EcDomainParams d = new Secp384r1();
    ECPoint w = ((ECPublicKey) b.getPublic()).getW();
    EcPoint bPoint = new EcPoint(d, w.getAffineX(), w.getAffineY());
    EcPoint shared = d.computeSharedPoint(((ECPrivateKey) a.getPrivate()).getS(), bPoint);
    // The ECDH secret is the X coordinate of the shared point, read as an unsigned integer.
    assertEquals(new BigInteger(1, secret), shared.getX());

    // own key pairs agree, and a compressed point decodes to the same point
    EcKeyPair k1 = d.generateKeyPair(new SecureRandom()), k2 = d.generateKeyPair(new SecureRandom());
    assertEquals(d.computeSharedPoint(k1.getPrivateKey(), k2.getPublicKey()).getX(),
        d.computeSharedPoint(k2.getPrivateKey(), k1.getPublicKey()).getX());
    // An uncompressed point on a 384-bit curve is 97 bytes: 0x04, 48 bytes of X and 48 bytes of Y,
    // so full[96] is the last byte of Y.
    byte[] full = k1.getPublicKey().getEncodedPoint();
    byte[] compressed = new byte[49];
    // Prefix 2 marks an even Y and 3 an odd Y. The byte's sign does not matter: an odd negative
    // byte gives -1, not 0.
    compressed[0] = (byte) (full[96] % 2 == 0 ? 2 : 3);
    System.arraycopy(full, 1, compressed, 1, 48);
    // Decoding has to rebuild Y from X and the parity prefix.
    EcPoint p = new EcPoint(d, compressed);
    assertEquals(k1.getPublicKey().getY(), p.getY());
    assertArrayEquals(compressed, p.getEncodedPoint());
    // Flipping a bit of X moves the point off the curve, so decoding must fail.
    full[40] ^= 1;
    assertThrows(ParseException.class, () -> new EcPoint(d, full));
  }

  @Test
  void ecdsaRejectsValuesOutOfRange() throws Exception {
    EcDomainParams d = new Secp256r1();
    EcPoint q = d.generateKeyPair(new SecureRandom()).getPublicKey();
    byte[] hash = new byte[32];
    EcdsaVerifier v = new EcdsaVerifier(d);
    // r equal to the order is outside 1..n-1 and s = 0 is out of range. r = s = 1 is in range but
    // does not verify for a zero hash, so all three return false.
    assertFalse(v.verify(d.getOrder(), BigInteger.ONE, hash, q));
    assertFalse(v.verify(BigInteger.ONE, BigInteger.ZERO, hash, q));
    assertFalse(v.verify(BigInteger.ONE, BigInteger.ONE, hash, q));
  }

  @Test
  void pkcs1PaddingRoundTripAndErrors() throws Exception {
    // The SHA-256 DigestInfo is 51 bytes: 19 bytes of algorithm identifier and framing plus the
    // 32-byte hash.
    byte[] hash = MessageDigest.getInstance("SHA-256").digest("abc".getBytes(StandardCharsets.UTF_8));
    byte[] digestInfo = new DigestInfo(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
        NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE), hash).getEncoded();
    Asn1ObjectIdentifier sha256 = new Sha256Digest().getHashId();

    // Block type 1 into 256 bytes: 00 01, then FF bytes at indexes 2..203, a 00 separator at 204,
    // and the DigestInfo from 205 on.
    byte[] padded = Pkcs1Util.pad(digestInfo, 256, (byte) 1);
    // extractPayload checks the DigestInfo's algorithm against the given OID and returns only the
    // hash; extractPayloadChecked here returns the whole DigestInfo.
    assertArrayEquals(hash, Pkcs1Util.extractPayload(padded, sha256));
    assertArrayEquals(digestInfo, Pkcs1Util.extractPayloadChecked(padded, false, null));
    // A SHA-1 OID does not match the SHA-256 DigestInfo inside the block.
    assertThrows(ParseException.class, () -> Pkcs1Util.extractPayload(padded, new Sha1Digest().getHashId()));
    padded[200] = 0x55; // padding byte is not 0xFF
    // Index 200 lies in the FF run worked out above, so the block no longer has the type 1 layout.
    assertThrows(ParseException.class, () -> Pkcs1Util.extractPayload(padded, sha256));

    // Block type 2 fills the padding with random nonzero bytes. The loop bound 256 - 51 - 1 = 204
    // covers exactly indexes 2..203.
    byte[] bt2 = Pkcs1Util.pad(digestInfo, 256, (byte) 2);
    for (int i = 2; i < 256 - digestInfo.length - 1; i++) assertNotEquals(0, bt2[i]);
    // Extracting a signature payload refuses the type 2 layout.
    assertThrows(ParseException.class, () -> Pkcs1Util.extractPayload(bt2, sha256));
    // Four bytes beyond the payload leave too little room for the header, the padding and the
    // separator.
    assertThrows(PaddingException.class, () -> Pkcs1Util.pad(digestInfo, digestInfo.length + 4, (byte) 1));
  }

  @Test
  void digestsHashAndAreFoundByOid() throws Exception {
    Digest[] all = { new Sha1Digest(), new Md2Digest(), new Md5Digest(), new Sha224Digest(), new Sha256Digest(),
        new Sha384Digest(), new Sha512Digest(), new Sha512_224Digest(), new Sha512_256Digest(), new Sha3_256Digest(),
        new Sha3_384Digest(), new Sha3_512Digest(), new Ripemd160Digest() };
    byte[] abc = "abc".getBytes(StandardCharsets.UTF_8);
    // DigestFactory has to return the same class for each digest's own OID, with output of the
    // declared length.
    for (Digest d : all) {
      Digest f = DigestFactory.create(d.getHashId());
      assertEquals(d.getClass(), f.getClass());
      f.update(abc);
      byte[] h = f.digest();
      assertEquals(d.getDigestLength(), h.length);
      // Feeding a fresh instance must leave d untouched, so d's hash of the same input still
      // equals h.
      d.newInstance().update(abc);
      d.update(abc);
      assertArrayEquals(h, d.digest(), d.getName());
    }
    Digest r = new Ripemd160Digest();
    r.update(abc);
    // Fixed expected RIPEMD-160 output for the input abc.
    assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc", HexFormat.of().formatHex(r.digest()));
    assertThrows(ParseException.class,
        () -> DigestFactory.create(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.COMMON_NAME)));
  }

  /**
   * Parses a Bouncy Castle X500Name encoding into the DistinguishedName type under test.
   */
  static DistinguishedName dn(String name) throws Exception {
    return new DistinguishedName((Asn1Sequence) Asn1Parser.parse(new X500Name(name).getEncoded()));
  }

  @Test
  void distinguishedNamesGiveTextCompareAndReencode() throws Exception {
    // The first RDN has two values, and the organization contains an escaped comma.
    String name = "CN=Max Muster+SERIALNUMBER=42,O=Firma\\, GmbH,C=DE";
    byte[] der = new X500Name(name).getEncoded();
    DistinguishedName d = dn(name);
    // getText lists RDNs last to first, keeps the comma escape and writes SERIALNUMBER as its
    // numeric OID.
    assertEquals("C=DE,O=Firma\\, GmbH,2.5.4.5=42+CN=Max Muster", d.getText());
    assertEquals(d.getText(), d.toString());
    assertArrayEquals(der, d.getEncoded());
    assertEquals("Max Muster", d.getShortName());
    assertTrue(d.format("", false).contains("Max Muster"));

    // Equality holds when the RDNs are listed in reverse order and when letter case differs, with
    // matching hash codes. A different serial, or a missing serial attribute, breaks it.
    assertEquals(d, dn("C=DE,O=Firma\\, GmbH,CN=Max Muster+SERIALNUMBER=42"));
    assertNotEquals(d, dn("CN=Max Muster+SERIALNUMBER=43,O=Firma\\, GmbH,C=DE"));
    assertNotEquals(d, dn("CN=Max Muster,O=Firma\\, GmbH,C=DE"));
    assertEquals(d, dn("CN=max muster+SERIALNUMBER=42,O=FIRMA\\, GmbH,C=de"));
    assertEquals(d.hashCode(), dn("CN=max muster+SERIALNUMBER=42,O=FIRMA\\, GmbH,C=de").hashCode());
    // compareTo agrees with equality: 0 for an equal name, nonzero for a different one.
    assertEquals(0, d.compareTo(dn(name)));
    assertTrue(d.compareTo(dn("CN=Other,C=DE")) != 0);

    org.bouncycastle.asn1.x509.GeneralName[] names = { new org.bouncycastle.asn1.x509.GeneralName(
        org.bouncycastle.asn1.x509.GeneralName.dNSName, "www.example.org"),
        new org.bouncycastle.asn1.x509.GeneralName(new X500Name(name)) };
    // A dNSName and a directoryName, each parsed from its tagged encoding.
    GeneralName dns = new GeneralName((Asn1TaggedObject) Asn1Parser.parse(names[0].getEncoded()));
    assertEquals("www.example.org", dns.getDnsName());
    assertTrue(dns.toString().contains("DNS = www.example.org"), dns.toString());
    GeneralName dir = new GeneralName((Asn1TaggedObject) Asn1Parser.parse(names[1].getEncoded()));
    assertEquals(d, dir.getDirectoryName());
    assertTrue(dir.toString().contains("Max Muster"), dir.toString());
    // The directory name re-encodes to the original tagged bytes.
    assertArrayEquals(names[1].getEncoded(), dir.getEncoded());
  }

  @Test
  void issuerAndSerialNumberEncodesAndCompares() throws Exception {
    // Built from parts and then re-parsed from its own encoding, the pair must be equal. Changing
    // either the serial or the issuer breaks equality.
    IssuerAndSerialNumber built = new IssuerAndSerialNumber(dn("CN=CA,C=DE"), BigInteger.valueOf(5));
    IssuerAndSerialNumber parsed = new IssuerAndSerialNumber((Asn1Sequence) Asn1Parser.parse(built.getEncoded()));
    assertEquals(built, parsed);
    assertEquals("CA", parsed.getIssuer().getCommonName());
    assertTrue(parsed.format("", false).contains("serial number = 5"));
    assertNotEquals(built, new IssuerAndSerialNumber(dn("CN=CA,C=DE"), BigInteger.valueOf(6)));
    assertNotEquals(built, new IssuerAndSerialNumber(dn("CN=CB,C=DE"), BigInteger.valueOf(5)));
  }

  @Test
  void extensionFallbacksKeepTheirEncoding() throws Exception {
    // keyUsage with an explicit FALSE and a NULL value: the typed class fails, the raw value is kept
    byte[] der = HexFormat.of().parseHex("300c0603551d0f0101000402" + "0500");
    // The fallback keeps the input bytes exactly, the DER-invalid explicit FALSE included.
    CertificateExtension ext = CertificateExtension.parse((Asn1Sequence) Asn1Parser.parse(der));
    assertTrue(ext instanceof ExtensionValue);
    assertArrayEquals(der, ext.getEncoded());
    // freshestCRL is parsed like the CRL distribution points
    byte[] crl = new org.bouncycastle.asn1.x509.Extension(org.bouncycastle.asn1.x509.Extension.freshestCRL, false,
        new org.bouncycastle.asn1.x509.CRLDistPoint(new org.bouncycastle.asn1.x509.DistributionPoint[] {
            new org.bouncycastle.asn1.x509.DistributionPoint(new org.bouncycastle.asn1.x509.DistributionPointName(
                new org.bouncycastle.asn1.x509.GeneralNames(new org.bouncycastle.asn1.x509.GeneralName(6, "http://127.0.0.1/d.crl"))),
                null, null) }).getEncoded()).getEncoded();
    // freshestCRL gets its own class: its text shows the distribution point URI and its encoding
    // matches the input.
    ext = CertificateExtension.parse((Asn1Sequence) Asn1Parser.parse(crl));
    assertTrue(ext instanceof FreshestCrlExtension);
    assertTrue(ext.format("", false).contains("http://127.0.0.1/d.crl"));
    assertArrayEquals(crl, ext.getEncoded());
  }

  @Test
  void algorithmDatesAreCheckedStrictlyOrLogged() throws Exception {
    Vector<ErrorEntry> errors = new Vector<ErrorEntry>();
    Date now = new Date();
    new Md5Digest().checkDates(null, null, false, -1, -1, false, errors);
    assertThrows(CertVerificationException.class, () -> new Md5Digest().checkDates(null, now, false, -1, -1, true, errors));
    // Across the two MD5 calls one entry is logged; the strict call with a current date throws.
    assertEquals(1, errors.size());
    new Sha256Digest().checkDates(null, now, false, -1, -1, true, errors);
    // RSA passes at 2048 bits and fails strict checking at 1024.
    new RsaVerifier().checkDates(null, now, false, 2048, -1, true, errors);
    assertThrows(CertVerificationException.class, () -> new RsaVerifier().checkDates(null, now, false, 1024, -1, true, errors));
    EcdsaVerifier ecdsa = new EcdsaVerifier(new Secp256r1());
    // ECDSA on P-256 passes with the current date; with the later date as first argument, strict
    // checking throws.
    ecdsa.checkDates(null, now, false, 256, 256, true, errors);
    Date later = new GregorianCalendar(2030, Calendar.JANUARY, 1).getTime();
    assertThrows(CertVerificationException.class, () -> ecdsa.checkDates(later, null, false, 256, 256, true, errors));
    // The shared list now holds three entries.
    assertEquals(3, errors.size());
  }
}
