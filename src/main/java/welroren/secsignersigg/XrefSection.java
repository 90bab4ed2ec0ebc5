package welroren.secsignersigg;

import java.util.LinkedHashMap;

/**
 * One cross-reference section (one revision of the document) with its trailer.
 */
public class XrefSection {

	private final PdfDictionary trailer;
	private final LinkedHashMap<Integer, XrefEntry> entries = new LinkedHashMap<>();

	XrefSection(PdfDictionary trailer) {
		this.trailer = trailer;
	}

	void addEntry(int objNum, XrefEntry entry) {
		entries.put(objNum, entry);
	}

	public PdfDictionary getTrailer() {
		return trailer;
	}

	/** @return Whether this section defines the object (as in use). */
	public boolean defines(int objNum) {
		XrefEntry e = entries.get(objNum);
		return e != null && !e.isFree();
	}
}
