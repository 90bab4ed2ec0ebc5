/*
 * Builds OCSP responses, time stamps, CMS signed data and CMS enveloped data with Bouncy Castle,
 * then feeds the encoded bytes to the project's own parsers and checks decoded fields, printed
 * text and that re-encoding gives back the same bytes. Keys and self-signed certificates are made
 * once in setUp and shared by every test through static fields, so setUp must run first. Helpers
 * turn the project's raw OID constants into Bouncy Castle identifiers via dotted strings, and
 * re-encode Bouncy Castle output to DER before byte comparisons. Damaged inputs are made by
 * finding a known byte pattern and overwriting one byte, and each must raise ParseException.
 */
package welroren.secsignerext;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.x500.*;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.nist.*;
import org.bouncycastle.cert.*;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.cert.ocsp.*;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.*;
import org.bouncycastle.operator.*;
import org.bouncycastle.operator.jcajce.*;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * OCSP responses, time stamps, CMS signed and enveloped data, all made here with bcpkix.
 */
class OcspCmsTest {

    /**
     * Key pairs and certificates filled once by setUp and read by every test and helper; rsa signs
     * the RSA OCSP responses, time stamps, the CRL and the CMS signer, while ec signs the ECDSA
     * response and the counter-signature.
     */
    static KeyPair rsa, ec;
    static X509Certificate rsaCert, ecCert;
    /**
     * Digest provider used for responder key hashes, certificate IDs and the signer-info builders;
     * it is set in setUp before any helper needs it.
     */
    static DigestCalculatorProvider digests;
    /**
     * Current time with the milliseconds cut off, so a time encoded at whole-second precision and
     * parsed back still equals NOW in assertEquals.
     */
    static final Date NOW = new Date(System.currentTimeMillis() / 1000 * 1000);
    /**
     * Content that the time-stamp request hashes and that the CMS signed and enveloped data carry.
     */
    static final byte[] CONTENT = "signed content".getBytes();

    @BeforeAll
    static void setUp() throws Exception {
        rsa = TestPki.rsa();
        ec = TestPki.ec("secp256r1");
        // Both certificates are self-signed: each uses its own name as issuer and is signed with
        // its own private key.
        rsaCert = cert("CN=Responder RSA", rsa, "SHA256withRSA");
        ecCert = cert("CN=Responder EC", ec, "SHA256withECDSA");
        digests = new JcaDigestCalculatorProviderBuilder().build();
    }

    static X509Certificate cert(String dn, KeyPair kp, String alg) throws Exception {
        // The critical timeStamping extended key usage is set so rsaCert can also be the signing
        // certificate in tsaGenerator; the same certificates act as OCSP responders.
        byte[] der = TestPki.cert(dn, kp.getPublic(), dn, kp.getPrivate(), alg,
            TestPki.ext(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping)));
        return new JcaX509CertificateConverter().getCertificate(new X509CertificateHolder(der));
    }

    static ContentSigner signer(String alg, PrivateKey key) throws Exception {
        return new JcaContentSignerBuilder(alg).build(key);
    }

    /**
     * Parses with the project's own parser; the cast throws ClassCastException if the top element
     * is not a sequence, so only pass encodings whose outer type is SEQUENCE.
     */
    static Asn1Sequence seq(byte[] der) throws Exception {
        return (Asn1Sequence) Asn1Parser.parse(der);
    }

    /**
     * Bouncy Castle may write CMS and time-stamp structures with BER constructs; re-encoding as
     * DER gives the canonical bytes that the project's getEncoded() results are compared against.
     */
    static byte[] der(byte[] ber) throws Exception {
        return ASN1Primitive.fromByteArray(ber).getEncoded(ASN1Encoding.DER);
    }

    /**
     * Turns one of the project's OID byte constants into dotted text, so the same constant can
     * also build a Bouncy Castle ASN1ObjectIdentifier.
     */
    static String dotted(byte[] oid) {
        return new Asn1ObjectIdentifier(oid).toString();
    }

    /**
     * Builds a signed basic response for certificates issued by c: byKey picks a responder ID made
     * from the SHA-1 hash of c's public key, otherwise c's subject name. It always holds three
     * single responses, serial 101 good, 102 revoked and 103 unknown, which is why callers expect
     * three entries. The embedded certificate goes into the certs field; passing one other than
     * the signer's makes the parser report the missing signing certificate.
     */
    static BasicOCSPResp basic(boolean byKey, String alg, PrivateKey key, X509Certificate c, X509Certificate embedded)
        throws Exception {
        X509CertificateHolder issuer = new X509CertificateHolder(c.getEncoded());
        BasicOCSPRespBuilder b = byKey
            ? new BasicOCSPRespBuilder(new RespID(issuer.getSubjectPublicKeyInfo(),
                digests.get(CertificateID.HASH_SHA1)))
            : new BasicOCSPRespBuilder(new RespID(issuer.getSubject()));
        // The good entry carries one extension whose value is the encoding of c under the
        // REQUESTED_CERTIFICATE OID; its printed form is checked in ocspRsaByName.
        b.addResponse(new CertificateID(digests.get(CertificateID.HASH_SHA1), issuer, BigInteger.valueOf(101)),
            CertificateStatus.GOOD, NOW, null, new Extensions(new Extension(new ASN1ObjectIdentifier(
                dotted(Asn1ObjectIdentifier.REQUESTED_CERTIFICATE)), false, c.getEncoded())));
        // Revoked at NOW with reason keyCompromise; nextUpdate is NOW plus 3600000 ms, one hour,
        // which gives the printed "nextUpdate".
        b.addResponse(new CertificateID(digests.get(CertificateID.HASH_SHA1), issuer, BigInteger.valueOf(102)),
            new RevokedStatus(NOW, CRLReason.keyCompromise), NOW, new Date(NOW.getTime() + 3600000L));
        b.addResponse(new CertificateID(digests.get(CertificateID.HASH_SHA1), issuer, BigInteger.valueOf(103)),
            new UnknownStatus());
        // Archive cutoff response extension holding NOW as a DER GeneralizedTime.
        b.setResponseExtensions(new Extensions(new Extension(
            new ASN1ObjectIdentifier(dotted(Asn1ObjectIdentifier.OCSP_ARCHIVE_CUTOFF)), false,
            new DERGeneralizedTime(NOW).getEncoded())));
        // producedAt is NOW, which ocspRsaByName compares with getProducedAt().
        return b.build(signer(alg, key), new X509CertificateHolder[] {new X509CertificateHolder(embedded.getEncoded())}, NOW);
    }

    @Test
    void ocspRsaByName() throws Throwable {
        BasicOCSPResp basic = basic(false, "SHA256withRSA", rsa.getPrivate(), rsaCert, rsaCert);
        // Wraps the basic response into a full response with status successful; these bytes are
        // the reference for the round trip below.
        byte[] der = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, basic).getEncoded();
        OcspResponse r = new OcspResponse(der);
        // The signer's own certificate is embedded, so no message about the signing certificate
        // may be printed.
        assertFalse(logOf(() -> new OcspResponse(der)).contains("signing certificate"));
        // Status 0 is successful written as a number; the embedded certificate is ecCert while the
        // RSA key signs, so the parser must log that the signing certificate is missing.
        byte[] other = new OCSPRespBuilder().build(0, basic(false, "SHA256withRSA", rsa.getPrivate(), rsaCert, ecCert)).getEncoded();
        assertTrue(logOf(() -> new OcspResponse(other)).contains("does not contain the signing certificate"));
        assertArrayEquals(der, r.getEncoded());
        assertEquals("successful", r.getResponseStatusText());
        assertEquals(NOW, r.getProducedAt());
        assertEquals("Responder RSA", r.getResponderName().getCommonName());
        assertEquals(3, r.getSingleResponses().length);
        // The TBS digest must equal SHA-256 over exactly the tbsResponseData bytes that Bouncy
        // Castle signed.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(basic.getTBSResponseData()), r.computeTbsDigest());
        String text = r.toIndentedString("", false);
        // All three certificate statuses must appear in the text.
        assertTrue(text.contains("[good]") && text.contains("[revoked]") && text.contains("[unknown]"), text);
        assertTrue(text.contains("keyCompromise") && text.contains("102") && text.contains("nextUpdate"), text);
        // "(name)" marks a responder ID by name; the single-response extension is printed as its
        // dotted OID followed by " = ".
        assertTrue(text.contains("(name)") && text.contains(dotted(Asn1ObjectIdentifier.REQUESTED_CERTIFICATE) + " = "), text);
    }

    /**
     * Encodes value as an extension with Bouncy Castle, parses it back through
     * CertificateExtension.parse and fails unless re-encoding returns the same bytes; the class of
     * the returned object shows which subclass the parser chose for the OID.
     */
    static CertificateExtension ext(byte[] oid, boolean critical, ASN1Encodable value) throws Exception {
        byte[] der = new Extension(new ASN1ObjectIdentifier(dotted(oid)), critical, value.toASN1Primitive().getEncoded()).getEncoded();
        CertificateExtension e = CertificateExtension.parse(seq(der));
        assertArrayEquals(der, e.getEncoded());
        return e;
    }

    @Test
    void ocspAndOtherExtensions() throws Exception {
        // Each row holds an OID, the extension value, the expected extension class and text that
        // format must contain.
        Object[][] cases = {
            {Asn1ObjectIdentifier.OID_VALUE, new ASN1ObjectIdentifier("1.2.3"), OidExtension.class, "1.2.3"},
            {Asn1ObjectIdentifier.QUALIFIED_STATEMENT_VALUE, new DERUTF8String("statement"), QualifiedStatementValue.class, "statement"},
            {Asn1ObjectIdentifier.OCSP_CRL, seqOf(new DERTaggedObject(true, 0, new DERIA5String("http://crl")),
                new DERTaggedObject(true, 1, new ASN1Integer(7))), OcspCrlExtension.class, "crlNum = 7"},
            {Asn1ObjectIdentifier.OCSP_RESPONSE, seqOf(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.1")), OcspResponseExtension.class,
                "1.3.6.1.5.5.7.48.1.1"},
            {Asn1ObjectIdentifier.OCSP_NOCHECK, DERNull.INSTANCE, OcspNoCheckExtension.class, "no revocation check"},
            {Asn1ObjectIdentifier.ADDITIONAL_INFO, new DERUTF8String("more info"), AdditionalInfoExtension.class, "more info"},
            {Asn1ObjectIdentifier.OCSP_ARCHIVE_CUTOFF, new DERGeneralizedTime(NOW), OcspArchiveCutoffExtension.class,
                NOW.toString()},
            {Asn1ObjectIdentifier.ATTRIBUTE_LIST, seqOf(seqOf(new ASN1ObjectIdentifier("1.2.9"), new DERSet(new DERUTF8String("attr value")))),
                AttributeListExtension.class, "attr value"}};
        // Every case is marked critical; class and formatted text are checked per row, and the
        // formatted text serves as failure message.
        for (Object[] c : cases) {
            CertificateExtension e = ext((byte[]) c[0], true, (ASN1Encodable) c[1]);
            assertEquals(c[2], e.getClass());
            assertTrue(e.format("", false).contains((String) c[3]), e.format("", false));
        }
        // The valid OCSP_CRL value above uses context tags 0 and 1; a value carrying only tag 3
        // must be rejected with ParseException.
        assertThrows(ParseException.class, () -> ext(Asn1ObjectIdentifier.OCSP_CRL, true,
            seqOf(new DERTaggedObject(true, 3, new DERIA5String("x")))));
    }

    @Test
    void ocspEcdsaByKeyAndBareBasicResponse() throws Throwable {
        // byKey is true, so the responder ID is a key hash: getResponderName() returns null and
        // the text shows "(key)".
        BasicOCSPResp basic = basic(true, "SHA256withECDSA", ec.getPrivate(), ecCert, ecCert);
        byte[] der = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, basic).getEncoded();
        // The same bytes are read from a stream here instead of a byte array.
        OcspResponse r = new OcspResponse(new ByteArrayInputStream(der));
        assertFalse(logOf(() -> new OcspResponse(der)).contains("signing certificate"));
        assertNull(r.getResponderName());
        assertTrue(r.toIndentedString("", false).contains("(key)"));
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(basic.getTBSResponseData()), r.computeTbsDigest());
        // a bare BasicOCSPResponse is wrapped into the full response
        OcspResponse wrapped = new OcspResponse(seq(basic.getEncoded()), true);
        // With true the sequence is taken as a bare basic response, and the full response the
        // parser builds around it must match, byte for byte, the one made with status successful.
        assertArrayEquals(der, wrapped.getEncoded());
        assertEquals(3, wrapped.getSingleResponses().length);
    }

    @Test
    void ocspUnsuccessfulAndDamaged() throws Exception {
        // TRY_LATER with no basic response yields a response without responseBytes, so
        // getSingleResponses() returns null rather than an empty array.
        byte[] der = new OCSPRespBuilder().build(OCSPRespBuilder.TRY_LATER, null).getEncoded();
        // false tells the constructor the sequence is a complete response, not a bare basic one.
        OcspResponse r = new OcspResponse(seq(der), false);
        assertEquals("try again later", r.getResponseStatusText());
        assertNull(r.getSingleResponses());
        assertArrayEquals(der, r.getEncoded());
        assertTrue(r.toIndentedString("", false).contains("try again later"));

        byte[] good = new OCSPRespBuilder().build(0, basic(false, "SHA256withRSA", rsa.getPrivate(), rsaCert, rsaCert)).getEncoded();
        byte[] basicOid = Asn1ObjectIdentifier.OCSP_BASIC_RESPONSE.toByteArray();
        // indexOf finds the first occurrence of the response type OID; changing its last byte
        // gives an unsupported type, which must raise ParseException.
        good[indexOf(good, basicOid) + basicOid.length - 1] = 0x07; // id-pkix-ocsp-basic -> service locator
        assertThrows(ParseException.class, () -> new OcspResponse(good));
    }

    /** What the code logs (to System.out) while s runs. */
    static String logOf(org.junit.jupiter.api.function.Executable s) throws Throwable {
        // The saved stream is restored in finally, so a failing s cannot leave System.out
        // redirected for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            s.execute();
        } finally {
            System.setOut(out);
        }
        // Decodes the captured bytes with the platform default charset.
        return buf.toString();
    }

    /**
     * Returns the first index where pat occurs in data, e.g. data {5,1,2,1,2} with pat {1,2} gives
     * 1; a missing pattern throws IllegalArgumentException, so a damage step fails loudly instead
     * of patching nothing.
     */
    static int indexOf(byte[] data, byte[] pat) {
        // i stops at the last start where pat still fits, i + pat.length <= data.length.
        outer: for (int i = 0; i + pat.length <= data.length; i++) {
            for (int j = 0; j < pat.length; j++)
                if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        throw new IllegalArgumentException();
    }

    static TimeStampTokenGenerator tsaGenerator() throws Exception {
        // Signs with rsa and rsaCert, hashes with SHA-256 and sets policy 1.2.3.4.5, which
        // timeStampTokenAndResponse reads back.
        TimeStampTokenGenerator gen = new TimeStampTokenGenerator(new JcaSignerInfoGeneratorBuilder(digests)
            .build(signer("SHA256withRSA", rsa.getPrivate()), rsaCert),
            digests.get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)), new ASN1ObjectIdentifier("1.2.3.4.5"));
        // The certificate only ends up in a token when the request sets certReq, as the request
        // without it in timeStampTokenAndResponse shows.
        gen.addCertificates(new JcaCertStore(List.of(rsaCert)));
        // Accuracy of 1 s and 500 ms, printed by the parser as "1 s 500 ms".
        gen.setAccuracySeconds(1);
        gen.setAccuracyMillis(500);
        gen.setOrdering(true);
        gen.setTSA(new org.bouncycastle.asn1.x509.GeneralName(new X500Name("CN=TSA")));
        return gen;
    }

    static TimeStampRequest request() throws Exception {
        TimeStampRequestGenerator rg = new TimeStampRequestGenerator();
        rg.setCertReq(true);
        // certReq true, imprint SHA-256 of CONTENT, nonce 77; the parsed token must return the
        // same imprint and nonce.
        return rg.generate(TSPAlgorithms.SHA256, MessageDigest.getInstance("SHA-256").digest(CONTENT), BigInteger.valueOf(77));
    }

    static org.bouncycastle.tsp.TimeStampToken token() throws Exception {
        // Serial number 5 and generation time NOW.
        return tsaGenerator().generate(request(), BigInteger.valueOf(5), NOW);
    }

    @Test
    void timeStampTokenAndResponse() throws Exception {
        // Granted response with status text "ok" and an ADDITIONAL_INFO extension holding "tsa
        // info", which the TSTInfo text must show.
        org.bouncycastle.tsp.TimeStampResponse bcResp = new TimeStampResponseGenerator(tsaGenerator(), TSPAlgorithms.ALLOWED)
            .generateGrantedResponse(request(), BigInteger.valueOf(5), NOW, "ok", new Extensions(new Extension(
                new ASN1ObjectIdentifier(dotted(Asn1ObjectIdentifier.ADDITIONAL_INFO)), false, new DERUTF8String("tsa info").getEncoded())));
        // Both encodings are turned into DER first, so getEncoded() can be compared byte for byte.
        byte[] respDer = der(bcResp.getEncoded());
        byte[] tokenDer = der(bcResp.getTimeStampToken().getEncoded());

        TimeStampToken token = new TimeStampToken(new ByteArrayInputStream(tokenDer));
        TstInfo info = token.getTstInfo();
        assertEquals("1.2.3.4.5", info.getPolicy().toString());
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(CONTENT), info.getMessageImprint().getImprint());
        assertEquals(BigInteger.valueOf(5), info.getSerialNumber());
        assertEquals(NOW, token.getGenTime());
        assertTrue(info.isOrdering());
        assertEquals(BigInteger.valueOf(77), info.getNonce());
        // certReq was set, so the signer certificate travels inside the token.
        assertEquals(rsaCert.getSerialNumber(), token.getSignerCertificate().getSerialNumber());
        assertNotNull(token.getSignerInfo().getSigningTime());
        assertArrayEquals(tokenDer, token.getEncoded());
        String text = info.toText("", false);
        assertTrue(text.contains("1 s 500 ms") && text.contains("TSA") && text.contains("tsa info"), text);

        TimeStampResponse resp = new TimeStampResponse(seq(respDer));
        assertEquals(NOW, resp.getGenTime());
        assertEquals(1, resp.getCertificates().length);
        // Only a lower bound is checked on how many signed attributes Bouncy Castle adds.
        assertTrue(resp.getSignedAttributes().size() >= 3);
        assertTrue(resp.toText("", false).contains("granted") && resp.toText("", false).contains("ok"));

        // TimeStampResp takes a full response here and a bare token next; both must re-encode to
        // their input bytes.
        assertArrayEquals(respDer, new TimeStampResp(new ByteArrayInputStream(respDer)).getEncoded());
        TimeStampResp bare = new TimeStampResp(seq(tokenDer));
        assertArrayEquals(tokenDer, bare.getEncoded());
        assertTrue(bare.toString().contains("1.2.3.4.5"));
        // without certReq the token carries no certificate
        byte[] noCerts = der(tsaGenerator().generate(new TimeStampRequestGenerator().generate(TSPAlgorithms.SHA256, new byte[32]),
            BigInteger.ONE, NOW).getEncoded());
        assertArrayEquals(noCerts, new TimeStampResp(seq(noCerts)).getEncoded());
    }

    @Test
    void timeStampRejectedAndDamaged() throws Exception {
        // A rejection with failure info badAlg and status text "no" carries no token.
        byte[] der = new TimeStampResponseGenerator(tsaGenerator(), TSPAlgorithms.ALLOWED)
            .generateFailResponse(PKIStatus.REJECTION, PKIFailureInfo.badAlg, "no").getEncoded();
        TimeStampResponse resp = new TimeStampResponse(seq(der));
        // Without a token there is no generation time, so getGenTime throws ParseException, while
        // toText still prints status, failure info and text.
        assertThrows(ParseException.class, resp::getGenTime);
        String text = resp.toText("", false);
        assertTrue(text.contains("rejection") && text.contains("badAlg") && text.contains("no"), text);
        // TimeStampResp refuses a response without token already at construction.
        assertThrows(ParseException.class, () -> new TimeStampResp(seq(der)));

        byte[] tokenDer = der(token().getEncoded());
        // {2,1,1,6} is INTEGER, length 1, value 1, then the OID tag of the policy, i.e. the
        // version at the start of TSTInfo; offset 2 is the value byte.
        tokenDer[indexOf(tokenDer, new byte[] {2, 1, 1, 6}) + 2] = 2; // TSTInfo version 2
        // The changed version must make parsing the TSTInfo fail with ParseException.
        assertThrows(ParseException.class, () -> new TimeStampToken(new ByteArrayInputStream(tokenDer)).getTstInfo());
    }

    /**
     * Builds a CMS attribute from one of the project's OID constants, with the values wrapped in a
     * DER SET.
     */
    static org.bouncycastle.asn1.cms.Attribute attr(byte[] oid, ASN1Encodable... values) {
        return new org.bouncycastle.asn1.cms.Attribute(new ASN1ObjectIdentifier(dotted(oid)), new DERSet(values));
    }

    /**
     * DER SEQUENCE of items in the given order; with no items it is the empty sequence the hash
     * index uses.
     */
    static DERSequence seqOf(ASN1Encodable... items) {
        return new DERSequence(items);
    }

    @Test
    void signedDataWithAttributesAndCounterSignature() throws Exception {
        // The CMS structure of a time-stamp token, reused as value of the content, signature and
        // archive time-stamp attributes.
        ASN1Primitive tst = token().toCMSSignedData().toASN1Structure().toASN1Primitive();
        AlgorithmIdentifier sha256 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
        byte[] certHash = MessageDigest.getInstance("SHA-256").digest(rsaCert.getEncoded());
        ASN1EncodableVector signed = new ASN1EncodableVector();
        // Certificate attribute holding the SHA-256 hash of rsaCert nested three sequences deep,
        // with no algorithm identifier.
        signed.add(attr(Asn1ObjectIdentifier.CERT_ATTR_OID, seqOf(seqOf(seqOf(new DEROctetString(certHash))))));
        // Signer location with country, locality and one postal address line under explicit tags
        // 0, 1 and 2; locality and address must show in the text.
        signed.add(attr(Asn1ObjectIdentifier.SIGNER_LOCATION_OID, seqOf(new DERTaggedObject(true, 0, new DERUTF8String("DE")),
            new DERTaggedObject(true, 1, new DERUTF8String("Berlin")), new DERTaggedObject(true, 2, seqOf(new DERUTF8String("Street 1"))))));
        signed.add(attr(Asn1ObjectIdentifier.COMMITMENT_TYPE_OID, seqOf(new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.6.1"),
            seqOf(seqOf(new ASN1ObjectIdentifier("1.2.3.9"), new DERIA5String("qualifier"))))));
        signed.add(attr(Asn1ObjectIdentifier.SIGNATURE_POLICY_OID, seqOf(new ASN1ObjectIdentifier("1.2.3.8"),
            seqOf(sha256, new DEROctetString(certHash)))));
        // Product name "Signer" and version "1.0", each paired with its own OID.
        signed.add(attr(Asn1ObjectIdentifier.SIG_CREATOR_PRODUCT_OID,
            seqOf(new ASN1ObjectIdentifier(dotted(Asn1ObjectIdentifier.PRODUCT_NAME_ID)), new DERUTF8String("Signer")),
            seqOf(new ASN1ObjectIdentifier(dotted(Asn1ObjectIdentifier.PRODUCT_VERSION_ID)), new DERUTF8String("1.0"))));
        signed.add(attr(Asn1ObjectIdentifier.CONTENT_TIMESTAMP_OID, tst));
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        // The default generator adds its own attributes, such as content type and signing time,
        // next to these six.
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(digests)
            .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(signed)))
            .build(signer("SHA256withRSA", rsa.getPrivate()), rsaCert));
        gen.addCertificates(new JcaCertStore(List.of(rsaCert)));
        // true encapsulates CONTENT, which decodeContent and getContentBytes read back.
        CMSSignedData sd = gen.generate(new CMSProcessableByteArray(CONTENT), true);

        // unsigned: counter-signature, time stamps, hash index, revocation values
        SignerInformation si = sd.getSignerInfos().getSigners().iterator().next();
        CMSSignedDataGenerator counter = new CMSSignedDataGenerator();
        // The counter-signer is named only by subject key identifier 01 02 03 04, printed as "key
        // identifier 01020304".
        counter.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(digests).build(signer("SHA256withECDSA", ec.getPrivate()), new byte[] {1, 2, 3, 4}));
        // addCounterSigners puts the counter-signature into the unsigned attributes, which the
        // following steps extend.
        si = SignerInformation.addCounterSigners(si, counter.generateCounterSigners(si));
        // CRL with a single revoked serial, 4711, signed by rsa; the number must appear in the
        // printed text.
        X509v2CRLBuilder crl = new X509v2CRLBuilder(new X500Name("CN=Responder RSA"), NOW);
        crl.addCRLEntry(BigInteger.valueOf(4711), NOW, CRLReason.keyCompromise);
        ASN1Primitive crlAsn = crl.build(signer("SHA256withRSA", rsa.getPrivate())).toASN1Structure().toASN1Primitive();
        BasicOCSPResp basic = basic(false, "SHA256withRSA", rsa.getPrivate(), rsaCert, rsaCert);
        // Starting from the existing unsigned attributes keeps the counter-signature; after the
        // six additions there are seven entries.
        ASN1EncodableVector unsigned = si.getUnsignedAttributes().toASN1EncodableVector();
        unsigned.add(attr(Asn1ObjectIdentifier.SIGNATURE_TIMESTAMP_OID, tst));
        unsigned.add(attr(Asn1ObjectIdentifier.ARCHIVE_TIMESTAMP_OID, tst));
        // This hash index names SHA-256 explicitly; the next one omits it.
        unsigned.add(attr(Asn1ObjectIdentifier.ATS_HASH_INDEX_V3_OID, seqOf(sha256, seqOf(new DEROctetString(certHash)), seqOf(), seqOf())));
        // DER leaves out the default algorithm, SHA-256
        unsigned.add(attr(Asn1ObjectIdentifier.ATS_HASH_INDEX_V3_OID, seqOf(seqOf(new DEROctetString(certHash)), seqOf(), seqOf())));
        // Revocation values with one basic OCSP response under tag 1; the parser must expose it
        // with its three single responses.
        unsigned.add(attr(Asn1ObjectIdentifier.REVOCATION_VALUES_OID,
            seqOf(new DERTaggedObject(true, 1, seqOf(ASN1Primitive.fromByteArray(basic.getEncoded()))))));
        // One CRL under tag 0 and one full OCSP response under tag 1, so getCrls and
        // getOcspResponses each hold one entry.
        unsigned.add(attr(Asn1ObjectIdentifier.REVOCATION_INFO_ARCHIVAL_OID, seqOf(new DERTaggedObject(true, 0, seqOf(crlAsn)),
            new DERTaggedObject(true, 1, seqOf(new OCSPRespBuilder().build(0, basic).toASN1Structure())))));
        si = SignerInformation.replaceUnsignedAttributes(si, new AttributeTable(unsigned));
        // The signer with the extended unsigned set replaces the old one, and the result is turned
        // into DER.
        byte[] der = der(CMSSignedData.replaceSigners(sd, new SignerInformationStore(si)).getEncoded());

        SignedDataReader r = new SignedDataReader(der);
        assertArrayEquals(der, r.getEncoded());
        // decodeContent must return 1 for this message.
        assertEquals(1, r.decodeContent());
        assertArrayEquals(CONTENT, r.getContentBytes());
        assertTrue(r.hasContent());
        assertEquals(rsaCert.getSerialNumber(), r.getCertificates(0)[0].getSerialNumber());
        assertNotNull(r.getSigningTime(0));
        // The signer identity text must end with a space and rsaCert's serial number.
        assertTrue(r.getSignerIdentity(0).endsWith(" " + rsaCert.getSerialNumber()), r.getSignerIdentity(0));
        SignerInfo info = r.getSignerInfo(0);
        AttributeSet s = info.getSignedAttributes(), u = info.getUnsignedAttributes();
        // Commitment and product score only when their content matches, six other types score on
        // class alone: 1 + 1 + 6 = 8.
        int known = 0;
        for (int i = 0; i < s.size(); i++) {
            Attribute a = s.getAttribute(i);
            if (a instanceof CommitmentTypeIndication)
                known += ((CommitmentTypeIndication) a).describeCommitment().contains("1.2.3.9, qualifier") ? 1 : 0;
            if (a instanceof SigCreatorProduct)
                known += "Signer".equals(((SigCreatorProduct) a).getProductName()) ? 1 : 0;
            known += a instanceof SigningTimeAttribute || a instanceof ContentTypeAttribute || a instanceof CertificateAttribute
                || a instanceof SignerLocationAttribute || a instanceof SignaturePolicyIdentifier
                || a instanceof ContentTimeStampAttribute ? 1 : 0;
        }
        assertEquals(8, known);
        // Counter-signature plus the six added attributes.
        assertEquals(7, u.size());
        // Expected total 8: signature time stamp 1, revocation values 1, revocation info archival
        // 2 (one CRL plus one OCSP response), then counter-signature, archive time stamp and the
        // two hash indexes 4.
        known = 0;
        for (int i = 0; i < u.size(); i++) {
            Attribute a = u.getAttribute(i);
            if (a instanceof SignatureTimeStamp)
                known += ((SignatureTimeStamp) a).getTimeStamp().getGenTime().equals(NOW) ? 1 : 0;
            if (a instanceof RevocationValues)
                known += ((RevocationValues) a).getOcspResponses().get(0).getSingleResponses().length == 3 ? 1 : 0;
            if (a instanceof RevocationInfoArchival)
                known += ((RevocationInfoArchival) a).getCrls().size() + ((RevocationInfoArchival) a).getOcspResponses().size();
            known += a instanceof CounterSignatureAttribute || a instanceof ArchiveTimeStampV3 || a instanceof AtsHashIndexV3 ? 1 : 0;
        }
        assertEquals(8, known);
        String text = r.toIndentedString("", false);
        // Strings from signer location, CRL, policy, product and counter-signer identifier must
        // all appear; each string is its own failure message.
        for (String part : new String[] {"Berlin", "Street 1", "4711", "1.2.3.8", "Signer", "key identifier 01020304"})
            assertTrue(text.contains(part), part);

        // A copy keeps der unchanged for the checks above.
        byte[] damaged = der.clone();
        byte[] signedDataOid = new Asn1ObjectIdentifier(Asn1ObjectIdentifier.SIGNED_DATA).toByteArray();
        // The first occurrence is the outer content type; overwriting its last byte means the
        // reader no longer finds signed data and must throw ParseException.
        damaged[indexOf(damaged, signedDataOid) + signedDataOid.length - 1] = 0x03;
        assertThrows(ParseException.class, () -> new SignedDataReader(damaged));
    }

    @Test
    void envelopedDataRecipients() throws Exception {
        // eph serves as the originator key pair, passed as both private and public key of the key
        // agreement.
        KeyPair eph = TestPki.ec("secp256r1");
        CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
        // Two recipients: RSA key transport to rsaCert and ECDH key agreement to ecCert with
        // AES-128 key wrap.
        gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(rsaCert));
        gen.addRecipientInfoGenerator(new JceKeyAgreeRecipientInfoGenerator(CMSAlgorithm.ECDH_SHA256KDF,
            eph.getPrivate(), eph.getPublic(), CMSAlgorithm.AES128_WRAP).setProvider(TestPki.BC).addRecipient(ecCert));
        // Content encrypted with AES-128-CBC, then turned into DER.
        byte[] der = der(gen.generate(new CMSProcessableByteArray(CONTENT),
            new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build()).getEncoded());
        // Element 1 of the ContentInfo is the explicit [0] wrapper; its inner object is the
        // EnvelopedData sequence that RecipientInfos reads.
        Asn1Sequence enveloped = (Asn1Sequence) ((Asn1TaggedObject) seq(der).get(1)).getObject();
        assertNotNull(new RecipientInfos(enveloped));

        byte[] rsaOid = new Asn1ObjectIdentifier(Asn1ObjectIdentifier.KEY_TRANSPORT_ALGORITHM).toByteArray();
        byte[] damaged = der.clone();
        // Changes the key transport algorithm OID, which RecipientInfos must reject with
        // ParseException.
        damaged[indexOf(damaged, rsaOid) + rsaOid.length - 1] = 0x07; // RSAES-OAEP
        Asn1Sequence bad = (Asn1Sequence) ((Asn1TaggedObject) seq(damaged).get(1)).getObject();
        assertThrows(ParseException.class, () -> new RecipientInfos(bad));
    }
}
