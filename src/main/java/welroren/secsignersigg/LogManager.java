/*
 * Routes log entries to the configured outputs. Given a config, it creates a Logstash sender when
 * a URL is set and a file logger when file logging is on, and forwards dispatch and close to each.
 * Subclasses use the protected no-argument constructor, so they start with no children and deliver
 * entries themselves.
 */
package welroren.secsignersigg;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class LogManager {

	private FileLogManager fileLogger;
	/**
	 * Stays empty without a config, so dispatch and close then do nothing.
	 */
	private LogManager[] children = new LogManager[0];

	public LogManager(LogConfig logConfig, File logFolder) {
		if (logConfig != null) {
			ArrayList<LogManager> loggers = new ArrayList<>();

			// Create and add loggers as configured
			if (null != logConfig.getLogstashUrl()) {
				loggers.add(new LogstashManager(logConfig));
			}
			if (logConfig.isLogToFile()) {
				fileLogger = new FileLogManager(logConfig, logFolder);
				loggers.add(fileLogger);
			}

			this.children = loggers.toArray(new LogManager[loggers.size()]);

			// Log configuration info
			LogEntry configLog = new LogEntry(50,
					(logConfig.isLogToFile() ? "L" : "Do not l") + "og messages to folder '" + this.getLogFile()
							+ " and " + (null != logConfig.getLogstashUrl() ? "" : "Do not ")
							+ "log messages to Logstash. Log level " + logConfig.getLogLevel(LogFormatter.INFO) + ".",
					Thread.currentThread().getName());

			// The configuration line is printed to the console directly as well as dispatched to
			// the children.
			PrintWriter console = new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8), true);
			console.println(LogFormatter.format(configLog));

			this.dispatch(configLog);
			// Registers this manager with LogFormatter only after the children exist and have the
			// configuration entry queued.
			LogFormatter.setManager(this, logConfig.getLogLevel(LogFormatter.INFO));

		}
	}

	/**
	 * Does not create any child LogManager
	 */
	protected LogManager() {
	}

	/**
	 * Pairs go only to the file logger; without one they are dropped.
	 */
	public void addEntry(String key, String val) {
		if (null != fileLogger) {
			fileLogger.addEntry(key, val);
		}
	}

	protected static LogEntry startMessage() {
		return new LogEntry(Integer.valueOf(LogFormatter.INFO),
				"**************** START LOGGING ****************", Thread.currentThread().getName());
	}

	protected static LogEntry javaVersionMessage() {
		return new LogEntry(Integer.valueOf(LogFormatter.INFO),
				"Java version is " + System.getProperty("java.version"), Thread.currentThread().getName());
	}

	public File getLogFile() {
		return this.fileLogger == null? null : this.fileLogger.getLogFile();
	}

	protected void dispatch(LogEntry entry) {
		for (LogManager child : this.children) {
			child.dispatch(entry);
		}
	}

	protected void close() {
		for (LogManager child : this.children) {
			child.close();
		}
	}

	protected boolean isFromLogger(LogEntry entry) {
		String threadName = entry.getThreadName();

		// The prefixes match the names the two worker threads give themselves, so entries raised
		// while logging are not fed back into the queues.
		return threadName.startsWith("LogstashMgr-") || threadName.startsWith("LogfileMgr-");
	}

}
