package welroren.secsignerext;

import welroren.secsignersigg.LogFormatter;

/**
 * Logging of this package: hands every call on to LogFormatter, which filters by level, prints and
 * passes the entry to the registered LogManager.
 */
public class Log {

	public static void trace(String message) {
		LogFormatter.log(LogFormatter.TRACE, message);
	}

	public static void debug(String message) {
		LogFormatter.debug(message);
	}

	public static void info(String message) {
		LogFormatter.info(message);
	}

	public static void log(String message) {
		LogFormatter.info(message);
	}

	/**
	 * @param level the LogFormatter level, e.g. 10 for debug
	 */
	public static void log(String message, int level) {
		LogFormatter.log(level, message);
	}

	public static void warn(String message) {
		LogFormatter.warning(message);
	}

	public static void warning(String message) {
		LogFormatter.warning(message);
	}

	public static void warn(Throwable t) {
		LogFormatter.warning(String.valueOf(t));
	}

	public static void error(String message) {
		LogFormatter.error(message);
	}

	public static void error(Throwable t) {
		LogFormatter.logException(t);
	}

	public static void log(Throwable t) {
		LogFormatter.logException(t);
	}

	public static void exception(Throwable t) {
		LogFormatter.logException(t);
	}

	public static void logException(Throwable t) {
		LogFormatter.logException(t);
	}

	public static void stackTrace(Throwable t) {
		LogFormatter.logException(t);
	}
}
