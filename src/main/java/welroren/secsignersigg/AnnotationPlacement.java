/*
 * Holds the page, page index and rectangle of a signature annotation. The corners start as given;
 * setCoordinates may replace them with coordinates for a rotated page and marks the placement
 * rotated.
 */
package welroren.secsignersigg;

/**
 * The page and rectangle of a signature annotation.
 */
class AnnotationPlacement {

	private final PdfPage page;
	private final int pageIndex;
	private float llx;
	private float lly;
	private float urx;
	private float ury;
	private boolean rotated;

	AnnotationPlacement(PdfPage page, float llx, float lly, float urx, float ury, int pageIndex) {
		this.page = page;
		this.pageIndex = pageIndex;
		this.llx = llx;
		this.lly = lly;
		this.urx = urx;
		this.ury = ury;
	}

	PdfPage getPage() {
		return page;
	}

	/**
	 * Absolute differences keep sizes positive even with swapped corners, and the cast truncates,
	 * e.g. llx 10.5 and urx 110.2 give 99.
	 */
	int getWidth() {
		return (int) Math.abs(urx - llx);
	}

	int getHeight() {
		return (int) Math.abs(ury - lly);
	}

	float getLlx() {
		return llx;
	}

	float getLly() {
		return lly;
	}

	float getUrx() {
		return urx;
	}

	float getUry() {
		return ury;
	}

	boolean isRotated() {
		return rotated;
	}

	/** Set the coordinates transformed for a rotated page. */
	void setCoordinates(float llx, float lly, float urx, float ury) {
		this.llx = llx;
		this.lly = lly;
		this.urx = urx;
		this.ury = ury;
		this.rotated = true;
	}
}
