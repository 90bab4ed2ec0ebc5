package welroren.secsignersigg;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;

import welroren.pdf.PDFAnnotationDataItem;

/**
 * The new and changed objects of an incremental update of a document.
 */
class PdfUpdate {

	private final PdfDocument doc;
	private final HashMap<Integer, PdfIndirectObject> objects = new HashMap<>();
	private PDFAnnotationDataItem annotationDataItem;
	private byte[] documentBytes;

	PdfUpdate(PdfDocument doc) {
		this.doc = doc;
	}

	/**
	 * Add a value as an object of the update.
	 * @param value The value.
	 * @param newNumber True to give the value the next free object number, else it keeps its own.
	 * @return The indirect object.
	 */
	PdfIndirectObject addObject(PdfValue value, boolean newNumber) throws ParseException {
		if (newNumber) doc.assignObjectNumber(value);
		PdfIndirectObject obj = new PdfIndirectObject(value, value.getObjectNumber(), value.getGenerationNumber());
		addIndirectObject(obj);
		return obj;
	}

	void addIndirectObject(PdfIndirectObject obj) {
		this.objects.put(obj.getObjectNumber(), obj);
	}

	/** Write the dictionary with the update; a dictionary without object number gets one. */
	void markModified(PdfDictionary dict) throws ParseException {
		addObject(dict, dict.getObjectNumber() <= 0);
	}

	PdfObject getModifiedObject(int objNum) {
		PdfIndirectObject obj = this.objects.get(objNum);
		return obj == null ? null : obj.getValue();
	}

	/** The document's own catalog, written with the update. */
	PdfDictionary getCatalog() throws ParseException {
		PdfDictionary catalog = doc.getCatalog();
		markModified(catalog);
		return catalog;
	}

	void setAnnotationDataItem(PDFAnnotationDataItem item) {
		this.annotationDataItem = item;
	}

	/**
	 * The bytes of the update: its objects, the xref section and the trailer.
	 * @param startOffset The byte offset at which the update is appended.
	 */
	byte[] toBytes(int startOffset) throws ParseException, IOException {
		// the newest xref section is the one the last startxref names: updates appended since parsing count too
		int prevXrefOffset = doc.findStartXref(doc.getBytes(), false);
		PdfDictionary trailer = doc.xrefTable.getTrailer();
		return doc.writeUpdate(this.objects, trailer, (PdfReference) trailer.get("Root"), startOffset, prevXrefOffset, false);
	}

	/** Append the update to the document bytes, after an end of line if the document lacks one. */
	void finish() throws ParseException, IOException {
		byte[] docBytes = doc.getBytes();
		if (docBytes[docBytes.length - 1] != 0x0a && docBytes[docBytes.length - 1] != 0x0d) docBytes = ArrayUtil.concat(docBytes, new byte[] { 0x0a });
		this.documentBytes = ArrayUtil.concat(docBytes, toBytes(docBytes.length));
	}

	byte[] getDocumentBytes() {
		return this.documentBytes;
	}
}
