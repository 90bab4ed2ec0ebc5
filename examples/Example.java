/*
 * Reads a DER certificate from the first argument and prints it. It then creates a blank 595 by
 * 842 page and signs it with one annotation that carries a reason and a location. Finally it
 * writes the PDF to the second argument and prints how many bytes the signature covers.
 */
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import welroren.pdf.PDFAnnotationDataItem;
import welroren.secsignerext.X509Certificate2;
import welroren.secsignersigg.PdfDocument;
import welroren.secsignersigg.Size;

/**
 * Prints a DER certificate, then prepares a visible signature on a blank PDF.
 * Usage: java -cp target/SecSigner.jar examples/Example.java cert.der prepared.pdf
 */
public class Example {

	public static void main(String[] args) throws Exception {
		X509Certificate2 cert = new X509Certificate2(Files.readAllBytes(Paths.get(args[0])));
		System.out.println(cert.format("", true));

		PdfDocument pdf = new PdfDocument().createBlankDocument(new Size(0, 0, 595, 842));
		PDFAnnotationDataItem item = new PDFAnnotationDataItem();
		item.setPdfSigReason("Approved");
		item.setPdfSigLocation("Berlin");
		byte[] covered = pdf.sign(8000, new Date(), new PDFAnnotationDataItem[] { item }, null, false);
		// try-with-resources closes the file even if write throws.
		try (OutputStream out = new FileOutputStream(args[1])) {
			pdf.write(out);
		}
		System.out.println("The signature will cover " + covered.length + " bytes of " + args[1]);
	}
}
