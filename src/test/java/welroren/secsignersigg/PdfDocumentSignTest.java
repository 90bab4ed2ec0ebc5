/*
 * Tests PdfDocument's signing round trip against PDFBox and Bouncy Castle, using one self-signed
 * RSA key and certificate made before all tests for every CMS, time-stamp token and OCSP response
 * built here. The signing tests ask PdfDocument for the bytes a signature must cover and check
 * them against the /ByteRange it wrote. They then sign those bytes, insert the result with
 * setSignature and read the file back through PdfDocument and through PDFBox. Other tests cover
 * document time stamps, appended validation data, a signature too large for its gap and files that
 * PDFBox signed itself.
 */
package welroren.secsignersigg;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import welroren.pdf.PDFAnnotationDataItem;
import welroren.secsignerext.OcspResponse;

class PdfDocumentSignTest {

	/**
	 * Set once by pki before any test; signer, ocsp and cms all depend on it having run.
	 */
	private static KeyPair keys;
	private static X509CertificateHolder cert;
	private static DigestCalculatorProvider digests;

	@BeforeAll
	static void pki() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		keys = g.generateKeyPair();
		long now = System.currentTimeMillis();
		X500Name name = new X500Name("CN=PDF Signer");
		// Issuer and subject are the same name, validity runs from one day before to one day after
		// now (86400000 ms is one day), and the critical extended key usage for time stamping is
		// what TimeStampTokenGenerator demands of its signing certificate, so this one certificate
		// serves both CMS signatures and the RFC 3161 token.
		cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(now - 86400000L), new Date(now + 86400000L), name, keys.getPublic())
				.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()));
		digests = new JcaDigestCalculatorProviderBuilder().build();
	}

	/**
	 * A new SHA-256-with-RSA signer info generator over the shared key and certificate is built on
	 * each call.
	 */
	private static SignerInfoGenerator signer() throws Exception {
		return new JcaSignerInfoGeneratorBuilder(digests).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), cert);
	}

	/**
	 * Makes a detached CMS: the false flag leaves the content out, since the signed bytes stay in
	 * the PDF. Other checked exceptions are wrapped in IOException so the method can be used
	 * inside PDFBox's signing callback in the last test; IOException itself passes through
	 * unchanged.
	 */
	private static byte[] cms(byte[] content) throws IOException {
		try {
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSignerInfoGenerator(signer());
			return gen.generate(new CMSProcessableByteArray(content), false).getEncoded();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * The certificate is reported GOOD about itself, with a SHA-1 certificate ID and the responder
	 * named by the certificate's subject.
	 */
	private static byte[] ocsp() throws Exception {
		BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(new RespID(cert.getSubject()));
		b.addResponse(new CertificateID(digests.get(CertificateID.HASH_SHA1), cert, cert.getSerialNumber()), CertificateStatus.GOOD);
		return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, b.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()),
				new X509CertificateHolder[] { cert }, new Date())).getEncoded();
	}

	private static PdfDocument blank() throws Exception {
		// An A4 portrait page in points, 595 by 842.
		return new PdfDocument().createBlankDocument(new Size(0, 0, 595, 842));
	}

	private static byte[] save(PDDocument pd) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pd.save(out);
		return out.toByteArray();
	}

	/** The values of the last /ByteRange in the file. */
	private static int[] byteRange(byte[] pdf) {
		// ISO-8859-1 maps each byte to one char, so match positions stay byte offsets. The loop
		// overwrites range on every match, so the last /ByteRange in the file wins, and null comes
		// back when there is none.
		Matcher m = Pattern.compile("/ByteRange\\s*\\[\\s*(\\d+) +(\\d+) +(\\d+) +(\\d+)").matcher(new String(pdf, ISO_8859_1));
		int[] range = null;
		while (m.find()) range = new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)) };
		return range;
	}

	private static String hex(String text) {
		// Encodes the text through TextWrapper so the assertions can look for it in the raw
		// appearance-stream operators.
		return TextWrapper.encodeText(text, null);
	}

	/**
	 * Sign, check the covered bytes against the file, insert a CMS over them and check the result as PdfDocument and PDFBox read it.
	 * @return The signed file.
	 */
	private static byte[] signAndCheck(PdfDocument doc, PDFAnnotationDataItem item, String password) throws Exception {
		// Milliseconds are cut off because a PDF date holds whole seconds and the time read back
		// must compare equal.
		Date time = new Date(System.currentTimeMillis() / 1000 * 1000);
		byte[] covered = doc.sign(8000, time, new PDFAnnotationDataItem[] { item }, null, false);
		byte[] pdf = doc.getBytes();
		int[] range = byteRange(pdf);
		// The range must start at 0, end at the file's end and leave a gap that is exactly the
		// <...> hex string, both delimiters included. Example: [0, 1000, 17002, 500] means the gap
		// runs from byte 1000 ('<') to byte 17001 ('>') and the file is 17502 bytes long.
		assertEquals(0, range[0]);
		assertEquals(pdf.length, range[2] + range[3]);
		assertEquals('<', pdf[range[1]]);
		assertEquals('>', pdf[range[2] - 1]);
		// The covered bytes returned by sign must be the two parts joined, which is what a
		// verifier hashes.
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(pdf, 0, range[1]);
		expected.write(pdf, range[2], range[3]);
		assertArrayEquals(expected.toByteArray(), covered);

		byte[] cms = cms(covered);
		// pdf was fetched before this call and is read below as the signed file, so the test
		// expects the signature to be written into that same array.
		doc.setSignature(cms);
		Signature[] sigs = new PdfDocument(pdf).getSignatures();
		assertEquals(1, sigs.length);
		// The gap can be longer than the CMS, so only the first cms.length bytes of the contents
		// read back are compared.
		assertArrayEquals(cms, Arrays.copyOf(sigs[0].getContents(), cms.length));
		assertEquals(time, sigs[0].getSigningTime());
		assertEquals("ETSI.CAdES.detached", sigs[0].getSubFilter());

		// The password lets the same check open the encrypted variant, whose user password is
		// empty.
		try (PDDocument pd = Loader.loadPDF(pdf, password)) {
			List<PDSignature> list = pd.getSignatureDictionaries();
			assertEquals(1, list.size());
			// An independent parser must find the same range and extract the same covered bytes.
			assertArrayEquals(range, list.get(0).getByteRange());
			assertArrayEquals(covered, list.get(0).getSignedContent(pdf));
			assertEquals("Approved", list.get(0).getReason());
			assertEquals("Berlin", list.get(0).getLocation());
		}
		return pdf;
	}

	/**
	 * signAndCheck asserts the reason and location; the contact info shows up as the signer line
	 * in the appearance.
	 */
	private static PDFAnnotationDataItem item() {
		PDFAnnotationDataItem item = new PDFAnnotationDataItem();
		item.setPdfSigReason("Approved");
		item.setPdfSigLocation("Berlin");
		item.setPdfSigContactInfo("Erika Muster");
		return item;
	}

	private static PDAppearanceStream appearance(PDDocument pd) throws IOException {
		// Assumes the signature field is the first AcroForm field and its first widget holds the
		// visible appearance.
		PDSignatureField field = (PDSignatureField) pd.getDocumentCatalog().getAcroForm().getFields().get(0);
		return field.getWidgets().get(0).getNormalAppearanceStream();
	}

	@Test
	void signsBlankDocumentWithVisibleAppearance() throws Exception {
		PDFAnnotationDataItem item = item();
		// German labels with the date hidden, checked below as "Ort", "Unterzeichner" and "Datum".
		item.setLanguageCode("de");
		item.setPdfSigShowDate(false);
		byte[] pdf = signAndCheck(blank(), item, "");

		try (PDDocument pd = Loader.loadPDF(pdf)) {
			PDAppearanceStream ap = appearance(pd);
			assertTrue(ap.getBBox().getWidth() > 0);
			String draw = new String(ap.getContents().readAllBytes(), ISO_8859_1);
			// The rg operator sets the RGB fill colour, here the appearance's background tint.
			assertTrue(draw.contains("0.93 0.95 1.0 rg"), draw);
			assertTrue(draw.contains(hex("Ort: Berlin")), draw);
			assertTrue(draw.contains(hex("Unterzeichner: Erika Muster")), draw);
			// the time alone is shown when the date is not
			Date time = pd.getSignatureDictionaries().get(0).getSignDate().getTime();
			// SimpleDateFormat uses the JVM's default time zone and locale, applied to the sign
			// date PDFBox reads back.
			assertTrue(draw.contains(hex("Datum: " + new SimpleDateFormat("HH:mm:ss z").format(time))), draw);
		}
	}

	@Test
	void signsPdfBoxFormFieldPlainAndEncrypted() throws Exception {
		// A blank 20 by 10 ARGB image encoded as PNG; its width of 20 is checked later on the
		// embedded image.
		BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// Runs twice: with null the file is left plain, and with "owner" it is encrypted with a
		// 128-bit key and an empty user password, so both variants open with "".
		for (String owner : new String[] { null, "owner" }) {
			byte[] input;
			try (PDDocument pd = new PDDocument()) {
				PDPage page = new PDPage();
				pd.addPage(page);
				PDAcroForm form = new PDAcroForm(pd);
				pd.getDocumentCatalog().setAcroForm(form);
				PDSignatureField field = new PDSignatureField(form);
				field.setPartialName("Sig1");
				PDAnnotationWidget widget = field.getWidgets().get(0);
				// PDRectangle takes x, y, width and height: a 200 by 60 box at (50, 600).
				widget.setRectangle(new PDRectangle(50, 600, 200, 60));
				widget.setPage(page);
				// The widget goes into the page's annotations and the field into the form, so both
				// the page and the AcroForm reference it.
				page.getAnnotations().add(widget);
				form.getFields().add(field);
				if (owner != null) {
					StandardProtectionPolicy policy = new StandardProtectionPolicy(owner, "", new AccessPermission());
					policy.setEncryptionKeyLength(128);
					pd.protect(policy);
				}
				input = save(pd);
			}
			PdfDocument doc = new PdfDocument(input);
			PDFAnnotationDataItem item = item();
			// Signs into the existing empty field Sig1; the field count of 1 below shows that no
			// new field was added.
			item.setPdfSigPositionInFormField("Sig1");
			item.setPdfSigBackgroundImage(png.toByteArray());
			byte[] pdf = signAndCheck(doc, item, "");

			try (PDDocument pd = Loader.loadPDF(pdf, "")) {
				assertEquals(1, pd.getDocumentCatalog().getAcroForm().getFields().size());
				PDSignatureField field = (PDSignatureField) pd.getDocumentCatalog().getAcroForm().getField("Sig1");
				assertEquals(Arrays.toString(byteRange(pdf)), Arrays.toString(field.getSignature().getByteRange()));
				// The background image is looked up in the appearance resources under the name
				// SigBgImg.
				PDImageXObject bg = (PDImageXObject) appearance(pd).getResources().getXObject(COSName.getPDFName("SigBgImg"));
				assertEquals(20, bg.getWidth());
			}
		}
	}

	@Test
	void insertsDocumentTimeStamp() throws Exception {
		PdfDocument doc = blank();
		// Certificates and OCSP responses are passed in, and they later show up as a /DSS entry in
		// the catalog.
		byte[] covered = doc.addDocumentTimeStamp(8000, new CertificateData[] { new CertificateData(cert.getEncoded()) },
				new OcspResponse[] { new OcspResponse(ocsp()) }, null, false);
		// Cut to whole seconds because the token's generation time is compared with the signing
		// time read back.
		Date genTime = new Date(System.currentTimeMillis() / 1000 * 1000);
		TimeStampTokenGenerator tsa = new TimeStampTokenGenerator(signer(), digests.get(signer().getDigestAlgorithm()), new ASN1ObjectIdentifier("1.2.3.4"));
		// The request carries the SHA-256 of the covered bytes, so the token's message imprint
		// binds the file; BigInteger.TEN is the token's serial number.
		byte[] token = tsa.generate(new TimeStampRequestGenerator().generate(TSPAlgorithms.SHA256, MessageDigest.getInstance("SHA-256").digest(covered)),
				BigInteger.TEN, genTime).getEncoded();
		doc.setSignature(token);

		Signature[] sigs = new PdfDocument(doc.getBytes()).getSignatures();
		assertEquals(1, sigs.length);
		assertEquals("ETSI.RFC3161", sigs[0].getSubFilter());
		// For a time-stamp signature, the signing time read back is the token's generation time.
		assertEquals(genTime, sigs[0].getSigningTime());
		assertArrayEquals(token, Arrays.copyOf(sigs[0].getContents(), token.length));
		try (PDDocument pd = Loader.loadPDF(doc.getBytes())) {
			assertEquals(COSName.getPDFName("DocTimeStamp"), pd.getSignatureDictionaries().get(0).getCOSObject().getCOSName(COSName.TYPE));
			assertTrue(pd.getDocumentCatalog().getCOSObject().containsKey(COSName.getPDFName("DSS")));
		}
	}

	@Test
	void appendsValidationInfo() throws Exception {
		PdfDocument doc = blank();
		// Signs first, then adds validation data in a separate step on the same document.
		signAndCheck(doc, item(), "");
		byte[] ocsp = ocsp();
		doc.appendValidationInfo(new CertificateData[] { new CertificateData(cert.getEncoded()) }, new OcspResponse[] { new OcspResponse(ocsp) });

		PdfDocument reopened = new PdfDocument(doc.getBytes());
		// Appending validation data must not add or hide a signature.
		assertEquals(1, reopened.getSignatureCount());
		assertEquals(1, reopened.getSignatures().length);
		assertArrayEquals(ocsp, reopened.getOcspResponses()[0].getEncoded());
		try (PDDocument pd = Loader.loadPDF(doc.getBytes())) {
			COSDictionary dss = pd.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.getPDFName("DSS"));
			COSArray certs = dss.getCOSArray(COSName.getPDFName("Certs"));
			// The first /Certs stream must hold the certificate's DER bytes unchanged.
			try (InputStream in = ((COSStream) certs.getObject(0)).createInputStream()) {
				assertArrayEquals(cert.getEncoded(), in.readAllBytes());
			}
		}
	}

	@Test
	void refusesSignatureLargerThanItsGap() throws Exception {
		PdfDocument doc = blank();
		// 100 is too small for the CMS, which already holds a 2048-bit RSA signature value of 256
		// bytes, so setSignature must throw ParseException.
		byte[] covered = doc.sign(100, new Date(), null, null, false);
		assertThrows(ParseException.class, () -> doc.setSignature(cms(covered)));
	}

	@Test
	void listsSignaturesOfPdfBoxSignedDocument() throws Exception {
		byte[] input;
		try (PDDocument pd = new PDDocument()) {
			pd.addPage(new PDPage());
			input = save(pd);
		}
		// Cut to whole seconds so the time read back from the PDF date compares equal.
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(System.currentTimeMillis() / 1000 * 1000);
		// An array holder is used because the lambda can only capture an effectively final
		// variable.
		byte[][] made = new byte[1][];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument pd = Loader.loadPDF(input)) {
			PDSignature sig = new PDSignature();
			sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			sig.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			sig.setSignDate(when);
			// PDFBox hands the lambda the covered content and embeds the CMS it returns.
			pd.addSignature(sig, content -> made[0] = cms(content.readAllBytes()));
			// The incremental save appends a revision, so PdfDocument sees two revisions and the
			// signature belongs to the one at index 1.
			pd.saveIncremental(out);
		}
		PdfDocument doc = new PdfDocument(out.toByteArray());
		assertEquals(1, doc.getSignatureCount());
		assertTrue(doc.isSigned());
		Signature sig = doc.getSignatures()[0];
		assertEquals("adbe.pkcs7.detached", sig.getSubFilter());
		assertArrayEquals(made[0], Arrays.copyOf(sig.getContents(), made[0].length));
		assertEquals(when.getTime(), sig.getSigningTime());
		assertEquals(1, sig.getRevisionIndex());
		assertEquals(2, doc.getRevisionCount());
	}
}
