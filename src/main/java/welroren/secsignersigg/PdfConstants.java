package welroren.secsignersigg;

/**
 * Shared PDF values.
 */
final class PdfConstants {

	/** Constant opacity of an annotation: fully opaque. */
	static final PdfNumber FULL_OPACITY = new PdfNumber(1);

	private PdfConstants() {
	}
}
