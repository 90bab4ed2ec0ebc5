package welroren.secsignersigg;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logging of both packages. An entry at or above the level threshold is printed to the console
 * and passed to the LogManager that registered itself.
 */
public class LogFormatter {

	public static final int TRACE = 5;
	public static final int DEBUG = 10;
	public static final int INFO = 20;
	public static final int NOTICE = 25;
	public static final int WARNING = 30;
	public static final int ERROR = 40;

	private static volatile LogManager manager;
	private static volatile int threshold = INFO;

	/**
	 * Called by the LogManager constructor: entries from now on go to manager if at least level.
	 */
	static void setManager(LogManager logManager, int level) {
		manager = logManager;
		threshold = level;
	}

	public static void log(int level, String message) {
		if (level < threshold) {
			return;
		}
		LogEntry entry = new LogEntry(Integer.valueOf(level), message, Thread.currentThread().getName());
		System.out.println(format(entry));
		LogManager m = manager;
		if (m != null) {
			m.dispatch(entry);
		}
	}

	public static void debug(String message) {
		log(DEBUG, message);
	}

	public static void info(String message) {
		log(INFO, message);
	}

	public static void notice(String message) {
		log(NOTICE, message);
	}

	public static void warning(String message) {
		log(WARNING, message);
	}

	public static void error(String message) {
		log(ERROR, message);
	}

	public static void logException(Throwable t) {
		logExceptionWithMessage(t, null);
	}

	/**
	 * Logs the message and the stack trace at error level.
	 */
	public static void logExceptionWithMessage(Throwable t, String message) {
		StringWriter trace = new StringWriter();
		if (t != null) {
			t.printStackTrace(new PrintWriter(trace));
		}
		log(ERROR, message == null ? trace.toString() : message + ": " + trace);
	}

	/**
	 * Date, level name, [thread] and message.
	 */
	public static String format(LogEntry entry) {
		return formatDate(entry.getDateCreated()) + levelName(entry.getLogLevel().intValue()) + " ["
				+ entry.getThreadName() + "] " + entry.getMessage();
	}

	/**
	 * The date as "yyyy-MM-dd HH:mm:ss.SSS", followed by a blank.
	 */
	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ").format(date);
	}

	private static String levelName(int level) {
		if (level > ERROR) {
			return "ALWAYS";
		} else if (level >= ERROR) {
			return "ERROR";
		} else if (level >= WARNING) {
			return "WARNING";
		} else if (level >= NOTICE) {
			return "NOTICE";
		} else if (level >= INFO) {
			return "INFO";
		}
		return level >= DEBUG ? "DEBUG" : "TRACE";
	}
}
