package welroren.secsignersigg;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A page of a PDF document with its inherited attributes.
 */
class PdfPage extends PdfObject {

	private final PdfDocument doc;
	private PdfDictionary pageDict;
	private float[] mediaBox;
	private float[] cropBox;
	private int rotation;

	PdfPage(PdfDocument doc, int objNum, int genNum, PdfDictionary pageDict) throws ParseException {
		this.doc = doc;
		this.objNum = objNum;
		this.genNum = genNum;
		this.pageDict = pageDict;
		PdfArray media = (PdfArray) inherited("MediaBox");
		this.mediaBox = media == null ? new float[] { 0, 0, 612, 792 } : media.toFloatArray();
		PdfArray crop = (PdfArray) inherited("CropBox");
		this.cropBox = crop == null ? this.mediaBox : crop.toFloatArray();
		PdfNumber rotate = (PdfNumber) inherited("Rotate");
		this.rotation = rotate == null ? 0 : rotate.intValue();
	}

	/** An attribute of the page or of its nearest ancestor that has it. */
	private PdfObject inherited(String key) throws ParseException {
		for (PdfDictionary node = pageDict; node != null; node = node.getAs("Parent", PdfDictionary.class)) {
			PdfObject value = node.getResolved(key);
			if (value != null) return value;
		}
		return null;
	}

	PdfDictionary getDictionary() {
		return pageDict;
	}

	boolean hasAnnotations() throws ParseException {
		PdfObject annots = pageDict.getResolved("Annots");
		return annots instanceof PdfArray && ((PdfArray) annots).size() > 0;
	}

	/** The annotation dictionaries of the page; entries that are no dictionary are left out. */
	Iterator<PdfDictionary> annotations() throws ParseException {
		ArrayList<PdfDictionary> list = new ArrayList<>();
		PdfObject annots = pageDict.getResolved("Annots");
		if (annots instanceof PdfArray) {
			for (PdfObject annot : (PdfArray) annots) {
				if (annot instanceof PdfReference) annot = ((PdfReference) annot).resolve(doc);
				if (annot instanceof PdfDictionary) list.add((PdfDictionary) annot);
			}
		}
		return list.iterator();
	}

	/** Displayed width: the crop box, turned for a rotation of 90 or 270 degrees. */
	int getWidth() {
		return isTurned() ? extent(cropBox, 1) : extent(cropBox, 0);
	}

	/** Displayed height: the crop box, turned for a rotation of 90 or 270 degrees. */
	int getHeight() {
		return isTurned() ? extent(cropBox, 0) : extent(cropBox, 1);
	}

	int getRotation() {
		return rotation;
	}

	float getMediaWidth() {
		return extent(mediaBox, 0);
	}

	float getMediaHeight() {
		return extent(mediaBox, 1);
	}

	private boolean isTurned() {
		int r = Math.abs(rotation) % 360;
		return r == 90 || r == 270;
	}

	private static int extent(float[] box, int axis) {
		return (int) Math.abs(box[axis + 2] - box[axis]);
	}

	void release() {
		this.pageDict = null;
	}
}
