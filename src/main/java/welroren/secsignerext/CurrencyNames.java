package welroren.secsignerext;

import java.util.Currency;

/**
 * Display names of currencies.
 */
public class CurrencyNames {

	/**
	 * @param key "cur" followed by the ISO 4217 code
	 * @param fallback returned if the key names no known currency
	 */
	public static String translate(String key, String fallback) {
		try {
			return Currency.getInstance(key.substring(3)).getDisplayName();
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
