package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.jupiter.api.Test;

class PdfDocumentReadTest {

	private static final byte[] ID = "0123456789abcdef".getBytes(StandardCharsets.ISO_8859_1);

	/** A PDF with a classic xref table; object n is objects[n-1], "free" gives a free entry, {n} in the trailer the offset of object n. */
	private static byte[] pdf(String trailer, String... objects) {
		StringBuilder sb = new StringBuilder("%PDF-1.7\n");
		StringBuilder xref = new StringBuilder("0000000000 65535 f\r\n");
		for (int i = 0; i < objects.length; i++) {
			if (objects[i].equals("free")) {
				xref.append("0000000000 00000 f\r\n");
				continue;
			}
			trailer = trailer.replace("{" + (i + 1) + "}", Integer.toString(sb.length()));
			xref.append(String.format("%010d 00000 n\r\n", sb.length()));
			sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = sb.length();
		sb.append("xref\n0 ").append(objects.length + 1).append('\n').append(xref);
		sb.append("trailer\n<</Size ").append(objects.length + 1).append(trailer).append(">>\nstartxref\n").append(start).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String text(PdfObject o) {
		// encrypted strings are often written in hex
		return new PdfTextString(((PdfString) o).getBytes()).getText();
	}

	private static PdfDictionary info(PdfDocument doc) throws ParseException {
		return (PdfDictionary) doc.xrefTable.getTrailer().getResolved("Info");
	}

	/** Two pages and a text field "name" with value Alice, file ID {@link #ID}. */
	private static PDDocument formDocument() throws Exception {
		PDDocument d = new PDDocument();
		PDPage page = new PDPage(PDRectangle.A4);
		d.addPage(page);
		d.addPage(new PDPage(PDRectangle.LETTER));
		try (PDPageContentStream cs = new PDPageContentStream(d, page)) {
			cs.moveTo(0, 0);
			cs.lineTo(10, 10);
			cs.stroke();
		}
		PDAcroForm form = new PDAcroForm(d);
		d.getDocumentCatalog().setAcroForm(form);
		PDTextField field = new PDTextField(form);
		field.setPartialName("name");
		field.getCOSObject().setString(COSName.V, "Alice");
		PDAnnotationWidget widget = field.getWidgets().get(0);
		widget.setRectangle(new PDRectangle(50, 700, 200, 20));
		widget.setPage(page);
		page.getAnnotations().add(widget);
		form.getFields().add(field);
		d.getDocumentInformation().setTitle("Secret title");
		COSArray id = new COSArray();
		id.add(new COSString(ID));
		id.add(new COSString(ID));
		d.getDocument().getTrailer().setItem(COSName.ID, id);
		return d;
	}

	private static byte[] save(PDDocument d, CompressParameters compress) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		d.save(out, compress);
		d.close();
		return out.toByteArray();
	}

	private static List<String> fieldNames(PdfDocument doc) throws ParseException {
		List<String> names = new ArrayList<>();
		for (FormField f : doc.getFormFields()) names.add(f.getName());
		return names;
	}

	@Test
	void readsClassicTableAndXrefStreamWithObjectStreams() throws Exception {
		for (CompressParameters compress : new CompressParameters[] {CompressParameters.NO_COMPRESSION, CompressParameters.DEFAULT_COMPRESSION}) {
			PdfDocument doc = new PdfDocument(save(formDocument(), compress));
			assertEquals(compress != CompressParameters.NO_COMPRESSION, doc.xrefStream);
			assertEquals(2, doc.getPageCount());
			assertEquals(595, doc.getPage(0).getWidth());
			assertEquals(612, doc.getPage(1).getWidth());
			assertEquals(1, doc.getRevisionCount());
			assertArrayEquals(ID, doc.getFileId());
			assertFalse(doc.isLinearized());
			assertFalse(doc.isEncrypted());
			assertEquals("Secret title", text(info(doc).get("Title")));
			assertNotNull(doc.getAcroForm());
			assertEquals(List.of("name"), fieldNames(doc));
			FormField field = doc.getFormFields().get(0);
			assertEquals("Alice", text(field.getDictionary().get("V")));
			assertEquals(0, ((PdfNumber) field.getDictionary().get("Prop_NumberOfPage")).intValue());
			PdfDictionary content = (PdfDictionary) doc.getPage(0).getDictionary().getResolved("Contents");
			assertTrue(new String(content.getStreamData(), StandardCharsets.ISO_8859_1).contains("10 10 l"));
			assertEquals(0, doc.getSignatureCount());
		}
	}

	@Test
	void readsIncrementalUpdate() throws Exception {
		PDDocument d = Loader.loadPDF(save(formDocument(), CompressParameters.DEFAULT_COMPRESSION));
		PDTextField field = (PDTextField) d.getDocumentCatalog().getAcroForm().getField("name");
		field.getCOSObject().setString(COSName.V, "Bob");
		field.getCOSObject().setNeedToBeUpdated(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		d.saveIncremental(out);
		d.close();

		PdfDocument doc = new PdfDocument(out.toByteArray());
		assertEquals(2, doc.getRevisionCount());
		assertEquals(2, doc.getPageCount());
		assertArrayEquals(ID, doc.getFileId());
		FormField f = doc.getFormFields().get(0);
		assertEquals("Bob", text(f.getDictionary().get("V")));
		assertEquals(1, doc.xrefTable.getRevisionIndex(f.getDictionary().getObjectNumber()));
		assertEquals(0, doc.xrefTable.getRevisionIndex(doc.getCatalog().getObjectNumber()));
	}

	@Test
	void readsHybridFileResourcesAndLinearizedMarker() throws Exception {
		// object 5 is in the object stream 6, listed only by the /XRefStm stream 7
		String objStm = "5 0 <</Title(Hybrid)>>";
		byte[] bytes = pdf("/Root 2 0 R/Info 5 0 R/ID[<0A0B><0A0B>]/XRefStm {7}",
				"<</Linearized 1>>",
				"<</Type/Catalog/Pages 3 0 R>>",
				"<</Type/Pages/Kids[4 0 R]/Count 1/Resources<</Font<</F1<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>>>>>>>",
				"<</Type/Page/Parent 3 0 R/MediaBox[0 0 200 100]>>",
				"free",
				"<</Type/ObjStm/N 1/First 4/Length " + objStm.length() + ">>stream\n" + objStm + "\nendstream",
				"<</Type/XRef/Size 8/W[1 2 1]/Index[5 1]/Length 4>>stream\n\u0002\u0000\u0006\u0000\nendstream");
		PdfDocument doc = new PdfDocument(bytes);
		assertTrue(doc.isLinearized());
		assertEquals(1, doc.getRevisionCount());
		assertEquals("Hybrid", text(info(doc).get("Title")));
		assertArrayEquals(new byte[] {10, 11}, doc.getFileId());
		assertEquals(1, doc.getPageCount());
		assertEquals(200, doc.getPage(0).getWidth());
		assertNotNull(doc.getResources());
		assertEquals("Helvetica", doc.getFont("F1").get("BaseFont").toString());
		assertNull(doc.getAcroForm());
	}

	@Test
	void readsPredictedXrefStreamAndStringEscapes() throws Exception {
		String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 50 50]/Contents 5 0 R>>",
				"<</Title(a\\(b\\)\\\\c\\101\r\nd)/Subject<FEFF00E>/K#20x/A#42>>",
				"<</Length 99>>stream\nq Q\nendstream"};
		StringBuilder sb = new StringBuilder("%PDF-1.5\n");
		int[] offsets = new int[7];
		for (int i = 0; i < objects.length; i++) {
			offsets[i + 1] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		offsets[6] = sb.length();
		// xref rows (type, 2 byte offset, generation), each with the PNG "Up" predictor
		byte[] rows = new byte[7 * 5];
		byte[] prior = new byte[4];
		for (int n = 0; n < 7; n++) {
			byte[] raw = {(byte) (n == 0 ? 0 : 1), (byte) (offsets[n] >> 8), (byte) offsets[n], 0};
			rows[n * 5] = 2;
			for (int k = 0; k < 4; k++) rows[n * 5 + 1 + k] = (byte) (raw[k] - prior[k]);
			prior = raw;
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(z)) {
			out.write(rows);
		}
		sb.append("6 0 obj\n<</Type/XRef/Size 7/Root 1 0 R/Info 4 0 R/W[1 2 1]/Filter/FlateDecode/DecodeParms<</Predictor 12/Columns 4>>/Length ")
				.append(z.size()).append(">>stream\n").append(new String(z.toByteArray(), StandardCharsets.ISO_8859_1))
				.append("\nendstream\nendobj\nstartxref\n").append(offsets[6]).append("\n%%EOF\n");

		PdfDocument doc = new PdfDocument(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
		assertTrue(doc.xrefStream);
		assertEquals(1, doc.getPageCount());
		PdfDictionary info = info(doc);
		assertEquals("a(b)\\cA\nd", text(info.get("Title")));
		assertEquals("\u00e0", text(info.get("Subject")));
		assertEquals("AB", info.get("K x").toString());
		assertTrue(info.toString().contains("/K#20x/AB"), info.toString());
		PdfDictionary content = (PdfDictionary) doc.getPage(0).getDictionary().getResolved("Contents");
		assertEquals("q Q", new String(content.getStreamData(), StandardCharsets.ISO_8859_1));
	}

	@Test
	void readsEncryptedDocuments() throws Exception {
		int[][] variants = {{40, 0}, {128, 0}, {128, 1}, {256, 1}};
		for (int[] v : variants) {
			PDDocument d = formDocument();
			StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", "", new AccessPermission());
			policy.setEncryptionKeyLength(v[0]);
			policy.setPreferAES(v[1] == 1);
			d.protect(policy);
			PdfDocument doc = new PdfDocument(save(d, v[0] == 256 ? CompressParameters.DEFAULT_COMPRESSION : CompressParameters.NO_COMPRESSION));
			String variant = v[0] + (v[1] == 1 ? " AES" : " RC4");
			assertTrue(doc.isEncrypted(), variant);
			assertEquals("Secret title", text(info(doc).get("Title")), variant);
			assertEquals("Alice", text(doc.getFormFields().get(0).getDictionary().get("V")), variant);
			PdfDictionary content = (PdfDictionary) doc.getPage(0).getDictionary().getResolved("Contents");
			assertTrue(new String(content.getStreamData(), StandardCharsets.ISO_8859_1).contains("10 10 l"), variant);
			byte[] plain = "text".getBytes(StandardCharsets.ISO_8859_1);
			byte[] encrypted = doc.encrypt(plain, 7, 0, false);
			assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).contains("text"), variant);
			assertArrayEquals(plain, doc.decrypt(encrypted, 7, 0), variant);
			assertArrayEquals(plain, doc.encrypt(plain, 7, 0, true), variant);
		}
	}

	@Test
	void encryptedDocumentWithUserPasswordIsRefused() throws Exception {
		PDDocument d = formDocument();
		d.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
		byte[] bytes = save(d, CompressParameters.NO_COMPRESSION);
		assertThrows(FormatException.class, () -> new PdfDocument(bytes));
	}

	@Test
	void createsWritesAndReopensBlankDocument() throws Exception {
		PdfDocument doc = new PdfDocument().createBlankDocument(new Size(0, 0, 300, 400));
		assertEquals(1, doc.getPageCount());
		assertEquals(300, doc.getPage(0).getWidth());
		assertEquals(400, doc.getPage(0).getHeight());
		assertEquals(1, doc.getRevisionCount());
		assertEquals(0, doc.getSignatureCount());
		assertFalse(doc.isSigned());
		assertThrows(ParseException.class, doc::getSignatures);
		byte[] bytes = doc.toBytes();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.write(out);
		assertArrayEquals(bytes, out.toByteArray());

		PdfDocument again = new PdfDocument(bytes);
		assertEquals(1, again.getPageCount());
		assertEquals("Catalog", again.getCatalog().get("Type").toString());
		try (PDDocument check = Loader.loadPDF(bytes)) {
			assertEquals(1, check.getNumberOfPages());
			assertEquals(300, check.getPage(0).getMediaBox().getWidth());
		}
	}

	@Test
	void restoresStrippedSignatureContentsAndCountsSignatures() throws Exception {
		String s = new String(pdf("/Root 1 0 R",
				"<</Type/Catalog/Pages 2 0 R/AcroForm<</Fields[4 0 R]>>/DSS<</VRI 0>>>>",
				"<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 100 100]>>",
				"<</FT/Sig/T<5331>/V 5 0 R/P 3 0 R/Rect[0 0 0 0]>>",
				"<</Type/Sig/Filter/Adobe.PPKLite/SubFilter/adbe.pkcs7.detached/ByteRange[0 AAAAAAAAAA BBBBBBBBBB CCCCCCCCCC]/Contents<0000000000>>>"),
				StandardCharsets.ISO_8859_1);
		int gapStart = s.indexOf("<0000000000>"), gapEnd = gapStart + 12;
		s = s.replace("AAAAAAAAAA", String.format("%-10d", gapStart)).replace("BBBBBBBBBB", String.format("%-10d", gapEnd))
				.replace("CCCCCCCCCC", String.format("%-10d", s.length() - gapEnd));
		byte[] stripped = (s.substring(0, gapStart) + s.substring(gapEnd)).getBytes(StandardCharsets.ISO_8859_1);

		assertThrows(ParseException.class, () -> new PdfDocument(stripped));
		PdfDocument doc = new PdfDocument(stripped, true);
		assertArrayEquals(s.getBytes(StandardCharsets.ISO_8859_1), doc.getBytes());
		// the VRI that is no dictionary is skipped
		assertEquals(1, doc.getSignatureCount());
		assertEquals(List.of("S1"), fieldNames(doc));
	}

	@Test
	void damagedFilesFailWithParseException() {
		byte[] good = pdf("/Root 1 0 R", "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>", "<</Type/Page/Parent 2 0 R>>");
		String s = new String(good, StandardCharsets.ISO_8859_1);
		List<String> damaged = List.of(
				s.replace("%PDF-1.7", "%XYZ-1.7"),
				s.replace("startxref", "startxxx"),
				s.replace("\n%%EOF", "9\n%%EOF"),
				s.replace("/Type/Pages/Kids[3 0 R]", "/Type/Pages/Kids[3 0 R"),
				s.replace("<</Type/Catalog", "<</T(unterminated/Type/Catalog"),
				s.substring(0, s.indexOf("xref")));
		for (String d : damaged) {
			assertThrows(ParseException.class, () -> new PdfDocument(d.getBytes(StandardCharsets.ISO_8859_1)), d);
		}
	}
}
