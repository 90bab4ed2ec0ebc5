/*
 * Tests the ASN.1 parser against encodings built with Bouncy Castle. Each case builds bytes with
 * that library, parses them, checks the resulting object tree and its accessors, and checks that
 * re-encoding gives back the input bytes. A self-signed EC certificate from certificate() drives
 * the structural checks. Other cases cover tagging, object identifiers, times and strings, BER
 * indefinite lengths and malformed input. The last case checks that the alternative formatting
 * methods of Timestamp all return the same text.
 */
package welroren.secsignerext;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static welroren.secsignerext.Asn1ObjectIdentifier.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.BEROctetString;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.BERTaggedObject;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class Asn1ParserTest
{
  /**
   * Builds a new key pair and certificate on every call, so key and signature bytes differ from
   * run to run; tests can compare only structure and re-encoding, never fixed bytes.
   */
  private static byte[] certificate() throws Exception
  {
    KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
    g.initialize(256);
    KeyPair kp = g.generateKeyPair();
    // The non-ASCII letter checks that the common name's UTF-8 string decodes correctly.
    X500Name name = new X500Name("CN=Test Ä,O=Org,C=DE");
    // Serial 128 has its top bit set, which forces a leading zero byte in DER; the validity starts
    // at Date(0), the epoch.
    JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(128),
        new Date(0), new Date(4102444800000L), name, kp.getPublic());
    // Marked critical, so this first extension carries an explicit TRUE flag at index 1.
    b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
    // keyCertSign is bit 5 and digitalSignature bit 0, so six bits are significant and the single
    // content octet has two pad bits.
    b.addExtension(Extension.keyUsage, false, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.digitalSignature));
    b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
        new GeneralName(GeneralName.rfc822Name, "a@example.org"),
        new GeneralName(GeneralName.dNSName, "example.org") }));
    return b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate())).getEncoded();
  }

  @Test
  void certificateReencodesByteForByte() throws Exception
  {
    byte[] der = certificate();
    // The certificate is longer than 255 bytes, so the outer SEQUENCE uses a two-byte long-form
    // length: tag, 0x82 and two length bytes make the four-byte header asserted below.
    Asn1Sequence cert = (Asn1Sequence)Asn1Parser.parse(new ByteArrayInputStream(der));
    assertArrayEquals(der, cert.getEncoded());
    assertArrayEquals(der, cert.getRawBytes());
    assertEquals(der.length, cert.derLength());
    assertEquals(der.length - 4, cert.getContentLength());
    assertEquals(4, cert.getEncodedOffset());

    // TBSCertificate elements by position: 0 the [0] version, 1 the serial, 4 the validity, 5 the
    // subject, 7 the [3] extensions wrapper.
    Asn1Sequence tbs = (Asn1Sequence)cert.get(0);
    Asn1TaggedObject version = (Asn1TaggedObject)tbs.get(0);
    assertEquals(0, version.getTagNo());
    // Version value 2 marks a v3 certificate.
    assertEquals(BigInteger.TWO, ((Asn1Integer)version.getObject()).getValue());
    // serial 128 keeps its sign byte
    assertArrayEquals(new byte[] { 0, (byte)0x80 }, ((Asn1Integer)tbs.get(1)).getBytes());
    assertEquals("1970-01-01 00:00:00 UTC", ((Asn1Sequence)tbs.get(4)).get(0).toString());
    // getYear counts from 1900, hence the addition.
    assertEquals(2100, 1900 + ((Asn1Time)((Asn1Sequence)tbs.get(4)).get(1)).getDate().getYear());

    // the subject as the program rebuilds it: RDN SETs re-wrapped in a new SEQUENCE
    Asn1Sequence subject = (Asn1Sequence)tbs.get(5);
    // Putting the parsed RDN sets into a new SEQUENCE must give identical DER, so each element's
    // encoding has to survive being moved into another container.
    Asn1Sequence rebuilt = new Asn1Sequence(true);
    for (int i = 0; i < subject.size(); i++)
      rebuilt.add(subject.get(i));
    assertArrayEquals(subject.getEncoded(), rebuilt.getEncoded());
    // The first RDN SET, then its first AttributeTypeAndValue, which holds the OID and then the
    // value.
    Asn1Sequence cn = (Asn1Sequence)((Asn1Sequence)subject.get(0)).get(0);
    assertTrue(((Asn1ObjectIdentifier)cn.get(0)).matches(Asn1ObjectIdentifier.COMMON_NAME));
    assertEquals("Test Ä", cn.get(1).toString());
    assertTrue(cn.get(1).isString());

    // Extensions keep their insertion order: 0 basicConstraints, 1 keyUsage, 2
    // subjectAlternativeName. The non-critical keyUsage has no flag, so its OCTET STRING sits at
    // index 1.
    Asn1Sequence exts = (Asn1Sequence)((Asn1TaggedObject)tbs.get(7)).getObject();
    Asn1Sequence bc = (Asn1Sequence)exts.get(0);
    assertTrue(((Asn1Boolean)bc.get(1)).getValue());
    // The keyUsage OCTET STRING wraps a DER BIT STRING, read by a second parse call.
    Asn1BitString bits = (Asn1BitString)Asn1Parser.parse(((Asn1OctetString)((Asn1Sequence)exts.get(1)).get(1)).getOctets());
    assertTrue(bits.isBitSet(0));
    assertFalse(bits.isBitSet(1));
    assertTrue(bits.isBitSet(5));
    // A bit beyond the stored octet reads as unset instead of failing.
    assertFalse(bits.isBitSet(40));
    assertEquals(2, bits.getPadBits());

    // GeneralNames: [1] and [2] IMPLICIT IA5String
    Asn1Sequence san = (Asn1Sequence)Asn1Parser.parse(((Asn1OctetString)((Asn1Sequence)exts.get(2)).get(1)).getOctets());
    // Element 1 is the [2] dNSName. The context tag carries no type, so the IA5String (universal
    // 22) is recovered by reading the content under that tag number.
    Asn1TaggedObject dns = (Asn1TaggedObject)san.get(1);
    assertEquals(2, dns.getTagNumber());
    assertInstanceOf(Asn1Ia5String.class, dns.getObjectAs(22));
    assertEquals("example.org", dns.getTagged(22).toString());
    // Element 0 is the [1] rfc822Name, decoded the same way through getImplicit.
    assertEquals("a@example.org", ((Asn1TaggedObject)san.get(0)).getImplicit(22).toString());
  }

  @Test
  void implicitAndExplicitTags() throws Exception
  {
    ASN1EncodableVector v = new ASN1EncodableVector();
    v.add(new ASN1Integer(7));
    v.add(new DERUTF8String("x"));
    // IMPLICIT [3] replaces the SEQUENCE tag, leaving a constructed tagged object with the INTEGER
    // and UTF8String directly inside it.
    byte[] implicitSeq = new DERTaggedObject(false, 3, new DERSequence(v)).getEncoded();
    Asn1TaggedObject t = (Asn1TaggedObject)Asn1Parser.parse(implicitSeq);
    // getObject gives the first inner element, as it would for an EXPLICIT tag.
    assertEquals(BigInteger.valueOf(7), ((Asn1Integer)t.getObject()).getValue());
    // Reading the content again under universal tag 16 restores the SEQUENCE, whose DER equals the
    // untagged original.
    Asn1Sequence seq = (Asn1Sequence)t.getImplicitObject(16);
    assertEquals(2, seq.size());
    assertArrayEquals(new DERSequence(v).getEncoded(), seq.getEncoded());
    assertArrayEquals(implicitSeq, t.getEncoded());

    // tag number >= 31 and application class keep their identifier octets
    byte[] big = new DERTaggedObject(true, 0x40, 1000, new DERIA5String("y")).getEncoded();
    Asn1TaggedObject tb = (Asn1TaggedObject)Asn1Parser.parse(big);
    assertEquals(1000, tb.getTag());
    // toByteArray has to reproduce those identifier octets unchanged.
    assertArrayEquals(big, tb.toByteArray());

    // built: EXPLICIT [0] around the DER of the inner object, encoded lazily
    Asn1Sequence inner = new Asn1Sequence(true);
    Asn1TaggedObject built = new Asn1TaggedObject(inner, 0, false);
    inner.add(new Asn1Integer(BigInteger.valueOf(-1)));
    // The INTEGER was added after the tag wrapped the sequence, and the expected bytes still
    // include it, so encoding happens on request. Trace: 0xA0 is context [0] constructed with
    // length 5; 0x30 is a SEQUENCE with length 3; 2, 1, 0xFF is the INTEGER -1.
    assertArrayEquals(new byte[] { (byte)0xA0, 5, 0x30, 3, 2, 1, (byte)0xFF }, built.getEncoded());

    // A primitive context tag has no inner encoding, so asking it for a SEQUENCE must fail.
    Asn1TaggedObject primitive = (Asn1TaggedObject)Asn1Parser.parse(new byte[] { (byte)0x81, 1, 'z' });
    assertThrows(ParseException.class, () -> primitive.getObjectAt(16));
  }

  @Test
  void objectIdentifiers() throws Exception
  {
    // OIDs are stored as base-128 arcs. For KEY_USAGE, 0x55 = 85 = 40*2+5 gives arcs 2 and 5, then
    // 29 and 15. For ECDSA_WITH_MD5, 1079 = 8*128+55 gives 0x88 (continuation bit set) and then
    // 0x37.
    assertEquals("2.5.29.15", new Asn1ObjectIdentifier(Asn1ObjectIdentifier.KEY_USAGE).toOidString());
    assertArrayEquals(new byte[] { 6, 3, 0x55, 0x1D, 0x0F }, Asn1ObjectIdentifier.KEY_USAGE);
    // first sub-identifier 40*2+999 needs two octets
    assertArrayEquals(new byte[] { 6, 3, (byte)0x88, 0x37, 8 }, Asn1ObjectIdentifier.ECDSA_WITH_MD5);
    // This arc is far beyond the range of a long, so sub-identifiers must be handled at arbitrary
    // size.
    byte[] bc = new ASN1ObjectIdentifier("2.25.339532429083685168317445123468098764513").getEncoded();
    Asn1ObjectIdentifier big = (Asn1ObjectIdentifier)Asn1Parser.parse(bc);
    assertEquals("2.25.339532429083685168317445123468098764513", big.getId());
    assertArrayEquals(bc, big.getEncoded());
    assertEquals("1.3.6.1.5.5.7.48.1.1", Asn1ObjectIdentifier.OCSP_BASIC_RESPONSE.getOidString());
    assertTrue(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.OCSP_BASIC_RESPONSE).matches(Asn1ObjectIdentifier.OCSP_BASIC_RESPONSE));
    // Equality compares identifier values: an object parsed from the bytes equals one constructed
    // from them.
    assertEquals(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.TST_INFO), Asn1Parser.parse(Asn1ObjectIdentifier.TST_INFO));
    assertEquals("1.2.840.113549.1.9.16.1.4", new Asn1ObjectIdentifier(Asn1ObjectIdentifier.TST_INFO).toString());
    // the constants in each group hold the same value
    byte[][][] same = {
        { EXEMPTION_EXTENSION, EXTENSION_SEQUENCE_ID, EXTENSION_SEQUENCE },
        { OID_EXTENDED_NAMES, EXTENDED_NAMES },
        { OID_KEY_USAGE, KEY_USAGE },
        { OID_BASIC_CONSTRAINTS, BASIC_CONSTRAINTS },
        { OID_AUTHORITY_KEY_ID, AUTHORITY_KEY_IDENTIFIER },
        { OID_AUTHORITY_INFO_ACCESS, AUTHORITY_INFO_ACCESS },
        { SUBJECT_KEY_IDENTIFIER, KEY_IDENTIFIER },
        { OID_RSASSA_PSS, RSASSA_PSS },
        { OID_EC_PUBLIC_KEY, EC_PUBLIC_KEY },
        { NETSCAPE_CERT_TYPE_OID, NETSCAPE_CERT_TYPE },
        { NTP_SPEC_ID, NTP_TIME_SPEC },
        { TIMING_POLICY_ID, TIMING_POLICY },
        { TEXT_STRING_OID, TEXT_STRING },
        { URI_STRING_OID, URI_STRING },
        { NAME_STRING_OID, NAME_STRING },
        { IDENTIFIER_STRING_OID, IDENTIFIER_STRING },
        { DEFAULT_OID, DEFAULT_VALUE },
        { SIGNATURE_POLICY_IDENTIFIER, SIGNATURE_POLICY_OID },
        { SIGNATURE_TIME_STAMP, SIGNATURE_TIMESTAMP_OID },
        { REVOCATION_VALUES, REVOCATION_VALUES_OID },
        { PRODUCT_ATTR_ID, SIG_CREATOR_PRODUCT_OID } };
    // Every alias has to equal the first constant of its group byte for byte.
    for (byte[][] group : same)
      for (byte[] oid : group)
        assertArrayEquals(group[0], oid);
  }

  @Test
  void timesAndStrings() throws Exception
  {
    // UTCTime stores a two-digit year: 49 maps into the 2000s and 50 into the 1900s, and these two
    // cases sit on either side of that switch.
    Asn1Time t49 = (Asn1Time)Asn1Parser.parse(new DERUTCTime("491231235959Z").getEncoded());
    assertEquals("2049-12-31 23:59:59 UTC", t49.toString());
    // This value has no seconds field, and the parser has to accept it.
    Asn1Time t50 = (Asn1Time)Asn1Parser.parse(new DERUTCTime("5001010000Z").getEncoded());
    // The expected result is the indent followed by the date alone.
    assertEquals("  1950-01-01", t50.formatDate("  ", true));
    // Fraction .5 with offset +01:30: local 12:00 minus 1:30 is 10:30 UTC, and the half second
    // survives as 500 ms.
    byte[] gt = new DERGeneralizedTime("20240301120000.5+0130").getEncoded();
    Asn1Time g = (Asn1Time)Asn1Parser.parse(gt);
    assertEquals("2024-03-01 10:30:00 UTC", g.formatTime("", false));
    assertEquals(500, g.getValue().getTime() % 1000);
    // Re-encoding keeps the original text form, fraction and offset included.
    assertArrayEquals(gt, g.toByteArray());
    // A time that holds only a year must be rejected.
    assertThrows(ParseException.class, () -> Asn1Parser.parse(new byte[] { 24, 4, '2', '0', '2', '4' }));

    // BMPString is UTF-16, and the Greek letter tests a character outside Latin-1.
    assertEquals("Ωx", Asn1Parser.parse(new DERBMPString("Ωx").getEncoded()).toString());
    Asn1Object utf8 = Asn1Parser.parse(new DERUTF8String("Grüße").getEncoded());
    Asn1Object printable = Asn1Parser.parse(new DERPrintableString("Gr").getEncoded());
    assertEquals("Grüße", utf8.toString());
    assertTrue(printable.isString());
    // PrintableString counts as a string but is a different class from the IA5 type.
    assertFalse(printable instanceof Asn1Ia5String);
    // Equal values of the same string type are equal. The same text as UTF8String and as
    // PrintableString is not, so equality includes the type.
    assertEquals(utf8, Asn1Parser.parse(new DERUTF8String("Grüße").getEncoded()));
    assertFalse(printable.equals(Asn1Parser.parse(new DERUTF8String("Gr").getEncoded())));
  }

  @Test
  void berIndefiniteLengthAndOneObjectPerCall() throws Exception
  {
    ASN1EncodableVector v = new ASN1EncodableVector();
    // Chunk size 2 splits the five octets into a constructed OCTET STRING of three pieces.
    v.add(new BEROctetString(new byte[] { 1, 2, 3, 4, 5 }, 2));
    v.add(new BERTaggedObject(true, 0, new BERSequence(new ASN1Integer(5))));
    byte[] ber = new BERSequence(v).getEncoded();
    // Length byte 0x80 marks the indefinite-length form.
    assertEquals((byte)0x80, ber[1]);
    // Three zero bytes follow the object. Parsing must stop at its end-of-contents and leave them
    // in the stream.
    byte[] stream = Arrays.copyOf(ber, ber.length + 3);
    ByteArrayInputStream in = new ByteArrayInputStream(stream);
    Asn1Sequence seq = (Asn1Sequence)Asn1Parser.parse(in);
    assertEquals(3, in.available());
    // The chunks are joined back into one octet array.
    assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, ((Asn1OctetString)seq.get(0)).getOctets());
    // toByteArray gives the DER form, matching Bouncy Castle's conversion, while getRawBytes keeps
    // the BER input as read.
    assertArrayEquals(ASN1Primitive.fromByteArray(ber).getEncoded("DER"), seq.toByteArray());
    assertArrayEquals(ber, seq.getRawBytes());
    // With a second argument one byte short of the object's length, parsing fails.
    assertThrows(ParseException.class, () -> Asn1Parser.parse(new ByteArrayInputStream(stream), ber.length - 1));
  }

  @Test
  void malformedInputGivesParseException() throws Exception
  {
    byte[] der = certificate();
    // The stream ends one byte before the end of the certificate.
    assertThrows(ParseException.class, () -> Asn1Parser.parse(new ByteArrayInputStream(der, 0, der.length - 1)));
    // Short encodings that are each broken in some way; each must raise ParseException rather than
    // another exception.
    byte[][] bad = {
        {}, { 0x30 }, { 0x30, (byte)0x82, 1 }, { 0x30, 3, 4, 5, 1, 2, 3 }, { 0x30, (byte)0x80, 2, 1, 1 },
        { 1, 2, 0, 0 }, { 5, 1, 0 }, { 6, 2, 0x2A, (byte)0x86 }, { 2, 0 }, { 0x30, 2, 0x1F, (byte)0x81 },
        { 0x30, 0x0C, 4, (byte)0x88, -1, -1, -1, -1, -1, -1, -1, (byte)0xF0, 0, 0 } };
    // The array's text is the assertion message, so a failure names the input that caused it.
    for (byte[] b : bad)
      assertThrows(ParseException.class, () -> Asn1Parser.parse(b), Arrays.toString(b));
  }

  @Test
  void everyNameReachesTheOverride() throws Exception
  {
    // A SEQUENCE of the INTEGERs 5 and 7: a two-byte header plus six content bytes.
    Asn1Sequence seq = (Asn1Sequence)Asn1Parser.parse(new byte[] { 0x30, 6, 2, 1, 5, 2, 1, 7 });
    Timestamp ts = new Timestamp(seq);
    String text = ts.format("", false);
    assertTrue(text.contains("seconds = 5"), text);
    // format, toText, toStringWithIndent and toString must all return the same text, so an
    // override of one is reached through every name.
    assertEquals(text, ts.toText("", false));
    assertEquals(text, ts.toStringWithIndent("", false));
    assertEquals(text, ts.toString());
    // The encoded length counts the header and the content, 2 + 6 = 8, while contentLength counts
    // only the 6.
    assertEquals(8, ts.getEncodedLength());
    assertEquals(6, ts.contentLength());
    // A single INTEGER prints as the indent followed by its value.
    assertEquals("  5", seq.get(0).toStringWithIndent("  ", true));
  }
}
