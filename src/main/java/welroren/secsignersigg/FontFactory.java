package welroren.secsignersigg;

/**
 * Font dictionaries for the signature appearance text.
 */
final class FontFactory {

	private FontFactory() {
	}

	/**
	 * The non-embedded standard font Helvetica in WinAnsiEncoding, whose widths {@link TextWrapper} measures with.
	 * @param resourceName The font's resource name.
	 * @param doc The document the font is created for.
	 */
	static PdfDictionary createFont(String resourceName, PdfDocument doc) {
		PdfDictionary font = new PdfDictionary(doc);
		font.put("Type", new PdfName("/Font"));
		font.put("Subtype", new PdfName("/Type1"));
		font.put("Name", new PdfName("/" + resourceName));
		font.put("BaseFont", new PdfName("/Helvetica"));
		font.put("Encoding", new PdfName("/WinAnsiEncoding"));
		return font;
	}
}
