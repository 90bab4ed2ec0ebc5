package welroren.secsignersigg;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import welroren.pdf.PDFAnnotationDataItem;

/**
 * Builds the signature field, its widget and the signature dictionary of an update.
 */
class PdfSigner {

	private final PdfDocument doc;
	private final PdfUpdate update;
	private SecuritySettings[] securitySettings;
	private boolean embedAtLastSignature;
	private Date signingTime;
	private PDFAnnotationDataItem annotationDataItem;

	private PdfDictionary signatureDict;
	private PdfDictionary formField;
	private PdfDictionary acroForm;
	private PdfArray fields;
	private PdfDictionary page;
	private PdfArray pageAnnots;

	PdfSigner(PdfDocument doc, PdfUpdate update) {
		this.doc = doc;
		this.update = update;
	}

	void setSecuritySettings(SecuritySettings[] securitySettings, boolean embedAtLastSignature) {
		this.securitySettings = securitySettings;
		this.embedAtLastSignature = embedAtLastSignature;
	}

	void setSigningTime(Date signingTime, boolean shared) {
		this.signingTime = signingTime;
	}

	void setAnnotationDataItem(PDFAnnotationDataItem item) {
		this.annotationDataItem = item;
	}

	/**
	 * Look up the form field the item names and create the signature dictionary with its object number.
	 * @param item The annotation data item.
	 * @param isSignature True for a signature field.
	 */
	void createSignatureField(PDFAnnotationDataItem item, boolean isSignature) throws ParseException {
		this.formField = doc.findFormField(item.getPdfSigPositionInFormField());
		this.signatureDict = new PdfDictionary(doc);
		doc.assignObjectNumber(this.signatureDict);
	}

	/** The appearance is drawn by {@link #createAnnotation}. */
	void createAppearance(PDFAnnotationDataItem item) {
	}

	void setSignatureDate(Date date) {
		this.signatureDict.put("M", DateUtil.toPdfDate(date));
	}

	/** No setting asks for a field lock. */
	void addLock(PDFAnnotationDataItem item) {
	}

	/**
	 * Get or create the AcroForm and its fields, and the page and its annotations, all written with the update.
	 * An existing form field gets the signature dictionary as its value.
	 * @param item The annotation data item.
	 */
	void prepareFields(PDFAnnotationDataItem item) throws ParseException {
		PdfDictionary catalog = update.getCatalog();
		this.acroForm = (PdfDictionary) resolveModified(catalog, "AcroForm", new PdfDictionary(doc));
		this.acroForm.put("SigFlags", new PdfNumber(3));
		this.fields = (PdfArray) resolveModified(this.acroForm, "Fields", new PdfArray());

		this.page = doc.computeAnnotPosition(item).getPage().getDictionary();
		update.markModified(this.page);
		this.pageAnnots = (PdfArray) resolveModified(this.page, "Annots", new PdfArray());

		if (this.formField != null) {
			this.formField.put("V", this.signatureDict.getReference());
			update.markModified(this.formField);
		}
	}

	/**
	 * The value of the key, written with the update; a missing value is set to the given one.
	 * The container itself must be written with the update.
	 */
	private PdfValue resolveModified(PdfDictionary container, String key, PdfValue empty) throws ParseException {
		PdfObject value = container.get(key);
		if (value == null) {
			container.put(key, empty);
			return empty;
		}
		if (value instanceof PdfReference) {
			PdfValue target = (PdfValue) ((PdfReference) value).resolve(doc);
			update.addObject(target, false);
			return target;
		}
		return (PdfValue) value;
	}

	/** Write the signature dictionary with the update. */
	void registerSignature(PDFAnnotationDataItem item) throws ParseException {
		update.addObject(this.signatureDict, false);
	}

	/**
	 * Create the widget annotation of the signature field and its appearance.
	 * @param item The annotation data item.
	 * @param date The signing time shown.
	 * @param sigIdx Number of the signature within the update.
	 * @param isSignature True for the signature of the update.
	 */
	void createAnnotation(PDFAnnotationDataItem item, Date date, int sigIdx, boolean isSignature) throws ParseException {
		try {
			doc.createAnnotation(update, this.page, this.acroForm, this.fields, this.pageAnnots, this.signatureDict.getObjectNumber(),
					sigIdx, this.formField, item, date);
		} catch (IOException e) {
			throw new ParseException("Cannot create the signature annotation: " + e.getMessage(), 0);
		}
	}

	/** Put reason, location and contact info into the signature dictionary and write it with the update. */
	void addSignatureDictionary(PDFAnnotationDataItem item) throws ParseException {
		String reason = item.getPdfSigReason();
		if (reason != null && doc.getSourceName() != null) reason = Platform.replace(reason, "%FILENAME%", doc.getSourceName());
		if (Platform.isNotEmpty(reason)) this.signatureDict.put("Reason", new PdfTextString(reason));
		if (Platform.isNotEmpty(item.getPdfSigLocation())) this.signatureDict.put("Location", new PdfTextString(item.getPdfSigLocation()));
		if (Platform.isNotEmpty(item.getPdfSigContactInfo())) this.signatureDict.put("ContactInfo", new PdfTextString(item.getPdfSigContactInfo()));
		registerSignature(item);
	}

	PdfDictionary getSignatureDictionary() {
		return this.signatureDict;
	}
}
