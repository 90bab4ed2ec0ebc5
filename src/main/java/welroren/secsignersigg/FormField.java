package welroren.secsignersigg;

import java.text.ParseException;

/**
 * A terminal field of the AcroForm.
 */
class FormField {

	private final String name;
	private final PdfDictionary dictionary;

	private FormField(String name, PdfDictionary dictionary) {
		this.name = name;
		this.dictionary = dictionary;
	}

	/** The field with its fully qualified name: the partial names /T of it and its parents joined by ".". */
	static FormField fromDictionary(PdfDictionary dict) throws ParseException {
		String name = null;
		for (PdfDictionary node = dict; node != null; node = node.getAs("Parent", PdfDictionary.class)) {
			PdfObject t = node.getResolved("T");
			if (t instanceof PdfString) {
				String part = new PdfTextString(((PdfString) t).getBytes()).getText();
				name = name == null ? part : part + "." + name;
			}
		}
		return new FormField(name, dict);
	}

	String getName() {
		return name;
	}

	PdfDictionary getDictionary() {
		return dictionary;
	}
}
