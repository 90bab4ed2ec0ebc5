package welroren.secsignerext;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.text.ParseException;
import java.util.HexFormat;

import javax.crypto.KeyAgreement;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.junit.jupiter.api.Test;

class CryptoTest {

  @Test
  void curvesFromOidHaveBasePointsOfTheirOrder() throws Exception {
    byte[][] oids = { Asn1ObjectIdentifier.NAMED_CURVE_1, Asn1ObjectIdentifier.NAMED_CURVE_2,
        Asn1ObjectIdentifier.NAMED_CURVE_3, Asn1ObjectIdentifier.NAMED_CURVE_4, Asn1ObjectIdentifier.NAMED_CURVE_5,
        Asn1ObjectIdentifier.NAMED_CURVE_6, Asn1ObjectIdentifier.NAMED_CURVE_7, Asn1ObjectIdentifier.NAMED_CURVE_8,
        Asn1ObjectIdentifier.BRAINPOOL_P160R1, Asn1ObjectIdentifier.BRAINPOOL_P160T1, Asn1ObjectIdentifier.BRAINPOOL_P192R1,
        Asn1ObjectIdentifier.BRAINPOOL_P192T1, Asn1ObjectIdentifier.BRAINPOOL_P224R1, Asn1ObjectIdentifier.BRAINPOOL_P224T1,
        Asn1ObjectIdentifier.BRAINPOOL_P256R1, Asn1ObjectIdentifier.BRAINPOOL_P256T1, Asn1ObjectIdentifier.BRAINPOOL_P384R1,
        Asn1ObjectIdentifier.BRAINPOOL_P384T1 };
    for (byte[] oid : oids) {
      EcDomainParams d = EcDomainParams.fromAsn1(new Asn1ObjectIdentifier(oid));
      assertNull(d.getBasePoint().multiply(d.getOrder()).getX(), d.toString());
    }
    assertThrows(ParseException.class,
        () -> EcDomainParams.fromAsn1(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.COMMON_NAME)));
  }

  @Test
  void ecdhMatchesTheJdkAndPointsDecode() throws Exception {
    java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("EC");
    g.initialize(new java.security.spec.ECGenParameterSpec("secp384r1"));
    KeyPair a = g.generateKeyPair(), b = g.generateKeyPair();
    KeyAgreement ka = KeyAgreement.getInstance("ECDH");
    ka.init(a.getPrivate());
    ka.doPhase(b.getPublic(), true);
    byte[] secret = ka.generateSecret();

    EcDomainParams d = new NamedCurve4();
    java.security.spec.ECPoint w = ((ECPublicKey) b.getPublic()).getW();
    EcCurveParams bPoint = new EcCurveParams(d, w.getAffineX(), w.getAffineY());
    EcCurveParams shared = d.computeSharedPoint(((ECPrivateKey) a.getPrivate()).getS(), bPoint);
    assertEquals(new BigInteger(1, secret), shared.getX());

    // own key pairs agree, and a compressed point decodes to the same point
    EcKeyPair k1 = d.generateKeyPair(new SecureRandom()), k2 = d.generateKeyPair(new SecureRandom());
    assertEquals(d.computeSharedPoint(k1.getPrivateKey(), k2.getPublicKey()).getX(),
        d.computeSharedPoint(k2.getPrivateKey(), k1.getPublicKey()).getX());
    byte[] full = k1.getPublicKey().getEncodedPoint();
    byte[] compressed = new byte[49];
    compressed[0] = (byte) (full[96] % 2 == 0 ? 2 : 3);
    System.arraycopy(full, 1, compressed, 1, 48);
    EcCurveParams p = new EcCurveParams(d, compressed);
    assertEquals(k1.getPublicKey().getY(), p.getY());
    assertArrayEquals(compressed, p.getEncodedPoint());
    full[40] ^= 1;
    assertThrows(ParseException.class, () -> new EcCurveParams(d, full));
  }

  @Test
  void ecdsaRejectsValuesOutOfRange() throws Exception {
    EcDomainParams d = new NamedCurve3();
    EcCurveParams q = d.generateKeyPair(new SecureRandom()).getPublicKey();
    byte[] hash = new byte[32];
    EcdsaVerifier v = new EcdsaVerifier(d);
    assertFalse(v.verify(d.getOrder(), BigInteger.ONE, hash, q));
    assertFalse(v.verify(BigInteger.ONE, BigInteger.ZERO, hash, q));
    assertFalse(v.verify(BigInteger.ONE, BigInteger.ONE, hash, q));
  }

  @Test
  void digestsHashAndAreFoundByOid() throws Exception {
    Digest[] all = { new HashBuilder(), new Md2Digest(), new Md5Digest(), new Sha224Digest(), new Sha256Digest(),
        new Sha384Digest(), new Sha512Digest(), new Sha512_224Digest(), new Sha512_256Digest(), new Sha3_256Digest(),
        new Sha3_384Digest(), new Sha3_512Digest(), new Ripemd160Digest() };
    byte[] abc = "abc".getBytes(StandardCharsets.UTF_8);
    for (Digest d : all) {
      Digest f = DigestFactory.create(d.getHashId());
      assertEquals(d.getClass(), f.getClass());
      f.update(abc);
      byte[] h = f.digest();
      assertEquals(d.getDigestLength(), h.length);
      d.newInstance().update(abc);
      d.update(abc);
      assertArrayEquals(h, d.digest(), d.getName());
    }
    Digest r = new Ripemd160Digest();
    r.update(abc);
    assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc", HexFormat.of().formatHex(r.digest()));
    assertThrows(ParseException.class,
        () -> DigestFactory.create(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.COMMON_NAME)));
  }


}
