/*
 * Immutable holder for one wrapped line of appearance text: its font name, its size and an
 * embedded font, which TextWrapper.appendPlainLines leaves null when the standard font is used.
 */
package welroren.secsignersigg;

/**
 * One line of appearance text with its font.
 */
class TextLine {

	private final String text;
	private final String fontName;
	private final float fontSize;
	private final EmbeddedFont font;

	TextLine(String text, String fontName, float fontSize, EmbeddedFont font) {
		this.text = text;
		this.fontName = fontName;
		this.fontSize = fontSize;
		this.font = font;
	}

	String getText() {
		return text;
	}

	String getFontName() {
		return fontName;
	}

	float getFontSize() {
		return fontSize;
	}

	EmbeddedFont getFont() {
		return font;
	}
}
