/*
 * Holds the settings for one visible PDF signature annotation. Reason, location, contact info,
 * language, display flag, background image and form-field position live in fields with setters.
 * Most other getters return a fixed false, 0, true or null. A caller fills an instance and passes
 * it in an array to PdfDocument.sign, as the example does. Fields without setters (description,
 * background color, show-time, show-contact-info) keep their initial values for the object's whole
 * life.
 */
package welroren.pdf;

/**
 * Appearance and placement of a PDF signature annotation.
 */
public class PDFAnnotationDataItem {

	/**
	 * Three float components, each between 0 and 1. getPdfSigBackgroundColor returns the
	 * pdfSigBackgroundColor field, not this array, and getPdfSigFontColor returns null.
	 */
	public static final float[] SIG_ANNOTATION_DEFAULT_BACKGROUNDCOLOR = { 0.93f, 0.95f, 1.0f };
	public static final float[] SIG_ANNOTATION_DEFAULT_FONTCOLOR = { 0f, 0f, 0f };

	/**
	 * Starts at 0 and changes only through its setter; no method here derives it.
	 */
	private int estimatedAnnotSize;
	/**
	 * Defaults to true, so the annotation is shown unless a caller turns it off.
	 */
	private boolean pdfDisplayAnnotation = true;
	/**
	 * Defaults to "en"; the setter accepts any string, null included.
	 */
	private String languageCode = "en";
	private String pdfSigReason;
	private String pdfSigLocation;
	private String pdfSigContactInfo;
	private String pdfSigDescription;
	private boolean pdfSigShowDate = true;
	private boolean pdfSigShowTime = true;
	private boolean pdfSigShowContactInfo = true;
	private String pdfSigPositionInFormField;
	private byte[] pdfSigBackgroundImage;
	/**
	 * No setter exists for this field, so it stays null and getPdfSigBackgroundColor always
	 * returns null.
	 */
	private float[] pdfSigBackgroundColor;

	public PDFAnnotationDataItem() {
	}

	/**
	 * Decodes a position index of at least 10000: page * 10000 + x percent * 100 + y percent.
	 * @return Page index (from 0), x percent and y percent.
	 */
	public int[] calcPdfSigPositionArrayFromSigPosition() {
		// Each part takes its own digits. For 20550: 20550 / 10000 - 1 = 1, (20550 % 10000) / 100
		// = 5 and 20550 % 100 = 50, giving {1, 5, 50}. Since getPdfSigPosition returns 0 in this
		// class, the result here is {-1, 0, 0}.
		int position = getPdfSigPosition();
		return new int[] { position / 10000 - 1, (position % 10000) / 100, position % 100 };
	}

	public int getEstimatedAnnotSize() {
		return estimatedAnnotSize;
	}

	public void setEstimatedAnnotSize(int estimatedAnnotSize) {
		this.estimatedAnnotSize = estimatedAnnotSize;
	}

	/**
	 * Fixed to false with no backing field, like the other getters below that return a literal.
	 */
	public boolean getIsAnnotationOnly() {
		return false;
	}

	public boolean getIsEndorsement() {
		return false;
	}

	public boolean getIsInitials() {
		return false;
	}

	public boolean getIsVirtualFormField() {
		return false;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	/**
	 * The four padding getters and getPdfSigPadding all return 0.
	 */
	public int getPaddingBottom() {
		return 0;
	}

	public int getPaddingLeft() {
		return 0;
	}

	public int getPaddingRight() {
		return 0;
	}

	public int getPaddingTop() {
		return 0;
	}

	public int getPdfSigPadding() {
		return 0;
	}

	public boolean getPdfDisplayAnnotation() {
		return pdfDisplayAnnotation;
	}

	public void setPdfDisplayAnnotation(boolean pdfDisplayAnnotation) {
		this.pdfDisplayAnnotation = pdfDisplayAnnotation;
	}

	public boolean getPdfEmptyAnnotationContent() {
		return false;
	}

	public float[] getPdfSigBackgroundColor() {
		return pdfSigBackgroundColor;
	}

	public byte[] getPdfSigBackgroundImage() {
		return pdfSigBackgroundImage;
	}

	public void setPdfSigBackgroundImage(byte[] pdfSigBackgroundImage) {
		this.pdfSigBackgroundImage = pdfSigBackgroundImage;
	}

	public String getPdfSigContactInfo() {
		return pdfSigContactInfo;
	}

	public void setPdfSigContactInfo(String pdfSigContactInfo) {
		this.pdfSigContactInfo = pdfSigContactInfo;
	}

	public String getPdfSigDescription() {
		return pdfSigDescription;
	}

	public float[] getPdfSigFontColor() {
		return null;
	}

	public float getPdfSigFontSize() {
		return 0;
	}

	public float getPdfSigInitialFontSize() {
		return 0;
	}

	public int getPdfSigHeight() {
		return 0;
	}

	public int getPdfSigWidth() {
		return 0;
	}

	public String getPdfSigLocation() {
		return pdfSigLocation;
	}

	public void setPdfSigLocation(String pdfSigLocation) {
		this.pdfSigLocation = pdfSigLocation;
	}

	/**
	 * Fixed at 0, and this is the value calcPdfSigPositionArrayFromSigPosition decodes.
	 */
	public int getPdfSigPosition() {
		return 0;
	}

	public int[] getPdfSigPositionArray() {
		return null;
	}

	public String getPdfSigPositionInFormField() {
		return pdfSigPositionInFormField;
	}

	public void setPdfSigPositionInFormField(String pdfSigPositionInFormField) {
		this.pdfSigPositionInFormField = pdfSigPositionInFormField;
	}

	public String getPdfSigPositionInOutlineName() {
		return null;
	}

	public String getPdfSigReason() {
		return pdfSigReason;
	}

	public void setPdfSigReason(String pdfSigReason) {
		this.pdfSigReason = pdfSigReason;
	}

	public boolean getPdfSigShowContactInfo() {
		return pdfSigShowContactInfo;
	}

	public boolean getPdfSigShowDate() {
		return pdfSigShowDate;
	}

	public void setPdfSigShowDate(boolean pdfSigShowDate) {
		this.pdfSigShowDate = pdfSigShowDate;
	}

	public boolean getPdfSigShowTime() {
		return pdfSigShowTime;
	}

	public String getPdfSigUserInitial() {
		return null;
	}

	public byte[] getPdfSigUserSignatureImage() {
		return null;
	}

	public int getPdfSignaturePositionOnPage() {
		return 0;
	}

	public byte[] getPdfSignatureSignerIcon() {
		return null;
	}

	public boolean getPdfTransparentBackground() {
		return false;
	}

	public String getProcurationSignerNameAddition() {
		return null;
	}

	public String[] getSignatureInfoKeys() {
		return null;
	}

	public String[] getSignatureInfoValues() {
		return null;
	}

	public boolean isPdfShowSignerIcon() {
		return false;
	}

	public boolean isPdfShowSignerIconAsHighAsAnnotation() {
		return false;
	}

	/**
	 * Returns true, like isPdfSigBackgroundImageTextOverlay and isPdfSigScaleAnnotElements. These
	 * three are the only fixed getters whose value is not false, 0 or null.
	 */
	public boolean isPdfSigAnnotLabels() {
		return true;
	}

	public boolean isPdfSigBackgroundImageTextOverlay() {
		return true;
	}

	public boolean isPdfSigInitialHandwritingFontFace() {
		return false;
	}

	public boolean isPdfSigScaleAnnotElements() {
		return true;
	}

	public boolean isPdfSigUserSignatureImageAsBackgroundImage() {
		return false;
	}

	public boolean isPdfSignaturePositionUsesPercent() {
		return false;
	}
}
