package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The cross-reference sections of a document, oldest first.
 */
class XrefTable {

	private static final String[] INHERITED = {"Root", "Info", "ID", "Encrypt"};

	private final ArrayList<XrefSection> sections = new ArrayList<>();

	/**
	 * Add the trailer of the next newer section. A trailer marked with byte offset -2 belongs to the
	 * /XRefStm stream of a hybrid file: its entries go into the current section.
	 * @return The section receiving the entries.
	 */
	XrefSection addTrailer(PdfDictionary trailer) {
		PdfObject offset = trailer.get("Prop_XRefByteOffset");
		if (!sections.isEmpty() && offset instanceof PdfNumber && ((PdfNumber) offset).intValue() == -2)
			return sections.get(sections.size() - 1);
		XrefSection xs = new XrefSection(trailer);
		sections.add(xs);
		return xs;
	}

	/** @return The newest trailer, or <code>null</code>. */
	PdfDictionary getTrailer() {
		return sections.isEmpty() ? null : sections.get(sections.size() - 1).getTrailer();
	}

	/** @return All trailers, newest first. */
	Iterable<PdfDictionary> getTrailers() {
		List<PdfDictionary> list = new ArrayList<>();
		for (int i = sections.size() - 1; i >= 0; i--) list.add(sections.get(i).getTrailer());
		return list;
	}

	/** Copy Root, Info, ID and Encrypt from older trailers into the newest where it lacks them. */
	void mergeTrailers() {
		PdfDictionary newest = getTrailer();
		if (newest == null) return;
		for (PdfDictionary older : getTrailers()) {
			for (String key : INHERITED) {
				if (!newest.containsKey(key) && older.containsKey(key)) newest.put(key, older.get(key));
			}
		}
	}

	int getRevisionCount() {
		return sections.size();
	}

	/** @return Index (0 = oldest) of the newest section that defines the object, or -1. */
	int getRevisionIndex(int objNum) {
		for (int i = sections.size() - 1; i >= 0; i--) {
			if (sections.get(i).defines(objNum)) return i;
		}
		return -1;
	}

	void clear() {
		sections.clear();
	}

	Iterator<XrefSection> iterator() {
		return sections.iterator();
	}
}
