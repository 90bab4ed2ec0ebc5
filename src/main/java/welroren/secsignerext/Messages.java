package welroren.secsignerext;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts by number, read from the messages properties of this package (English; other languages
 * in messages_xx.properties). An unknown number gives the number itself.
 */
public class Messages {

	private static final String BUNDLE = "welroren.secsignerext.messages";

	public static String get(int id) {
		return getText(null, id);
	}

	public static String getMessage(int id) {
		return get(id);
	}

	public static String text(int id) {
		return get(id);
	}

	/**
	 * The text with {0}, {1} ... replaced by the arguments.
	 */
	public static String format(int id, String[] args) {
		return MessageFormat.format(get(id), (Object[]) args);
	}

	/**
	 * The text in the language of the ISO 639 code; English if there is none in that language.
	 */
	public static String getText(String languageCode, int id) {
		Locale locale = languageCode == null ? Locale.ROOT : new Locale(languageCode);
		try {
			return ResourceBundle.getBundle(BUNDLE, locale,
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES))
					.getString(String.valueOf(id));
		} catch (MissingResourceException e) {
			return String.valueOf(id);
		}
	}
}
