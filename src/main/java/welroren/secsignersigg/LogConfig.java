package welroren.secsignersigg;

import java.util.Properties;

/**
 * Logging settings, read from properties: logToFile, logFileName (default "log.txt"), logDirectory,
 * logLevel, dailyRotate, fullDateNames, zipOldLogs (booleans default to false) and logstashUrl.
 */
public class LogConfig {

	private final Properties properties;

	public LogConfig(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Null if nothing is to be posted to Logstash.
	 */
	public String getLogstashUrl() {
		return properties.getProperty("logstashUrl");
	}

	public boolean isLogToFile() {
		return flag("logToFile");
	}

	public int getLogLevel(int defaultLevel) {
		String level = properties.getProperty("logLevel");
		return level == null ? defaultLevel : Integer.parseInt(level.trim());
	}

	public String getLogFileName() {
		return properties.getProperty("logFileName", "log.txt");
	}

	/**
	 * Null to log into the folder given to the LogManager.
	 */
	public String getLogDirectory() {
		return properties.getProperty("logDirectory");
	}

	public boolean isDailyRotate() {
		return flag("dailyRotate");
	}

	public boolean isFullDateNames() {
		return flag("fullDateNames");
	}

	public boolean isZipOldLogs() {
		return flag("zipOldLogs");
	}

	private boolean flag(String key) {
		return Boolean.parseBoolean(properties.getProperty(key));
	}
}
