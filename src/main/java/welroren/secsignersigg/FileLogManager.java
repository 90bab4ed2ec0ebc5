/*
 * Writes log entries to a file on a daemon worker thread. dispatch queues each entry under the
 * object's monitor and wakes the worker, which takes entries one at a time, skips those raised on
 * logger threads and writes the rest while file logging is on. Before each write it checks for a
 * new day; with daily rotation it closes the stream and opens the new day's file, replaying the
 * key-value pairs stored through addEntry. close only sets a flag, so entries already queued are
 * still written before the stream is closed.
 */
package welroren.secsignersigg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import welroren.secsignerext.LogZipper;

public class FileLogManager extends LogManager implements Runnable {

	private final String lineSeparator = Platform.getLineSeparator();

	private LinkedList<LogEntry> queue = new LinkedList<>();

	/**
	 * Cleared when opening fails, which stops run from writing any further entries.
	 */
	private boolean logToFile = false;

	private String fileName = new String("log.txt");
	private File logDir = null;
	private boolean dailyRotate = false;
	private boolean fullDateNames = false;
	private boolean zipOldLogs = false;
	/**
	 * Day of the last open; rotateIfNewDay compares its day of month with the current one.
	 */
	private Date lastRotation = new Date();
	private volatile boolean stopped = false;
	private File currentFile;

	/**
	 * Null until the first open; openLogFile reads null as a first open and non-null as a reopen
	 * after rotation.
	 */
	private OutputStream output = null;

	/**
	 * Lines replayed into each reopened file, guarded by synchronizing on the map itself.
	 */
	private HashMap<String, String> entries = new HashMap<>();

	/**
	 * Opens the log file if configured and starts the logging thread.
	 * 
	 * @param logConfig
	 */
	public FileLogManager(LogConfig logConfig, File logFolder) {
		// Setup config
		this.logDir = logFolder;
		// Runs before openLogFile so the name, folder and rotation flags are in place; a folder
		// from the config replaces logFolder.
		readConfig(logConfig);

		// Open/create the logfile
		if (logToFile) {
			openLogFile();
		}

		// isFromLogger matches this name prefix, so entries raised on this thread are dropped, not
		// written; as a daemon it does not keep the JVM alive.
		Thread thread = new Thread(this);
		thread.setName("LogfileMgr-"
				+ ThreadNames.describe(thread)
				+ ">"
				+ ThreadNames.describeCurrent());
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Read logging configuration.
	 */
	private final void readConfig(LogConfig config) {

		if (config != null) {
			logToFile = config.isLogToFile();
			fileName = config.getLogFileName();
			String dir = config.getLogDirectory();
			if (null != dir) {
				logDir = new File(dir);
			}

			dailyRotate = config.isDailyRotate();
			fullDateNames = config.isFullDateNames();
			zipOldLogs = config.isZipOldLogs();
		}
	}

	@Override
	public File getLogFile() {
		return logDir;
	}

	private final void openLogFile() {
		boolean append = output != null;

		// Check if we have to change the file
		if (dailyRotate) {
			currentFile = buildDailyFile();
			// Set before writeEntry below calls rotateIfNewDay, so that check sees today and does
			// not reopen the file again.
			lastRotation = new Date();
		} else {
			currentFile = new File(logDir, fileName);
		}

		// Delete older file if it is outdated
		deleteStaleFile(currentFile);

		// Try to open it
		try {
			// The flag passed is the inverse of append: the first open appends to an existing
			// file, while a reopen writes it from empty.
			output = new FileOutputStream(currentFile.getAbsolutePath(), !append);
			if (output == null) {
				throw new IOException("problems opening logfile " + currentFile.getAbsolutePath());
			}

			// Mark the continuation of a reopened log
			if (append) {
				String record = LogFormatter.formatDate(new Date()) + " continued..." + lineSeparator;
				byte[] asBytes = record.getBytes(StandardCharsets.UTF_8);
				output.write(asBytes);

				// append entries from cases where session is reopened

				// addEntry puts under the same lock, so the map does not change while it is read.
				if (null != this.getEntries()) synchronized (this.getEntries()) {
					String keyLicence = "secPKILicence";

					// HashMap iteration has no fixed order, so the replayed lines come in no set
					// sequence.
					for (String entryKey : this.getEntries().keySet()) {
						// The licence key is matched ignoring case and held back; keyLicence takes
						// the stored spelling so the lookup after the loop finds it.
						if (!entryKey.equalsIgnoreCase(keyLicence)) {
							String entryVal = this.getEntries().get(entryKey);

							record = LogFormatter.formatDate(new Date()) + entryVal + lineSeparator;
							asBytes = record.getBytes(StandardCharsets.UTF_8);
							output.write(asBytes);

						} else {
							// write at the end.
							keyLicence = entryKey;
						}
					}
					// write secPKILicence.
					String keyVal = this.getEntries().get(keyLicence);
					record = LogFormatter.formatDate(new Date()) + keyVal + lineSeparator;
					asBytes = record.getBytes(StandardCharsets.UTF_8);
					// With no licence key stored the lookup gives null and nothing is written.
					if (keyVal != null) output.write(asBytes);

				}
			}

			System.out.println("open logfile " + currentFile.getAbsolutePath());

		} catch (IOException e) {
			// The start and version messages below are skipped as well.
			logToFile = false;
			System.err.println("Problems opening logfile " + currentFile.getAbsolutePath() + ": " + e.getMessage());
			return;
		}

		// The start banner marks only the first open; the Java version line is written on every
		// open.
		if (!append) {
			writeEntry(startMessage());
		}

		writeEntry(javaVersionMessage());
	}

	protected void deleteStaleFile(File file) {
		if (!file.exists()) {
			return;
		}

		// Check if it is outdated
		Calendar today = Calendar.getInstance();
		today.setTime(new Date());
		Calendar created = Calendar.getInstance();
		created.setTime(new Date(file.lastModified()));

		// Fresh only when the year, month and day of the last modification all equal today's.
		boolean fresh = today.get(Calendar.YEAR) == created.get(Calendar.YEAR) &&
				today.get(Calendar.MONTH) == created.get(Calendar.MONTH) &&
				today.get(Calendar.DAY_OF_MONTH) == created.get(Calendar.DAY_OF_MONTH);

		if (fresh == false) {
			// Delete the older file
			file.delete();
		}

	}

	@Override
	protected synchronized void dispatch(LogEntry entry) {
		queue.addLast(entry);
		// Wakes the single worker waiting in takeNext.
		notify();
	}

	private final synchronized LogEntry takeNext() {
		// Is there something to process?
		while (queue.isEmpty()) {
			if (stopped) {
				return null;
			}
			try {
				wait();
			} catch (InterruptedException e) {
				System.out.println(
						"InterruptedException by wait() in removefirst of LogMgr");
			}
		}
		return queue.removeFirst();
	}

	private final void writeEntry(LogEntry entry) {
		// Rotation happens here, on the first write after the day changes.
		rotateIfNewDay();

		// Create the log message
		String record = LogFormatter.format(entry);

		// Write out the logmessage
		byte[] asBytes = record.getBytes(StandardCharsets.UTF_8);
		try {
			output.write(asBytes);
			output.write(lineSeparator.getBytes(StandardCharsets.UTF_8));
			output.flush();
		} catch (IOException e) {
			System.err.println("Error writing to log file: " + e.getMessage());
		}
	}

	private final void rotateIfNewDay() {
		Calendar fromDate = Calendar.getInstance();
		fromDate.setTime(lastRotation);
		Calendar toDate = Calendar.getInstance();
		toDate.setTime(new Date());

		// Only the day-of-month fields are compared, and nothing happens unless daily rotation is
		// on.
		if (dailyRotate && (fromDate.get(Calendar.DATE) != toDate.get(Calendar.DATE))) {
			// Captured before openLogFile replaces currentFile, so LogZipper gets the file just
			// closed.
			File oldFile = currentFile;
			closeStream();
			openLogFile();

			if (zipOldLogs) {
				(new LogZipper(oldFile)).start();
			}
		}
	}

	@Override
	protected synchronized void close() {
		stopped = true;
		notifyAll();
	}

	private final void closeStream() {
		if (output != null) {
			try {
				output.flush();
				output.close();
			} catch (IOException e) {
				System.err.println("Error closing the log file: " + e.getMessage());
			}
		}
	}

	private final File buildDailyFile() {
		String dateStr = new SimpleDateFormat("yyyyMMdd").format(new Date());

		int date;
		// With full names the whole yyyyMMdd string becomes the number; otherwise only its last
		// two digits, so day 07 gives 7.
		if (fullDateNames) {
			date = Integer.valueOf(dateStr);
		} else {
			date = Integer.valueOf(dateStr.substring(6));
		}

		return fileFor(date);
	}

	protected File fileFor(int date) {
		return new File(logDir, fileNameFor(date));
	}

	protected String fileNameFor(int date) {
		if (fileName == null) {
			throw new NullPointerException("log filename is null");
		}

		String dateStr = Integer.toString(date);
		// Restores the leading zero the int parse dropped: 7 becomes 07, giving log07.txt for
		// log.txt.
		if (dateStr.length() < 2) {
			dateStr = "0" + dateStr;
		}

		String file = new String(fileName);

		// The number goes before the last dot, so a.b.txt with 7 gives a.b07.txt; without a dot it
		// is appended, as log07.
		int pointPos = file.lastIndexOf(".");
		String extension = file.substring(pointPos + 1);

		if (pointPos == -1) {
			return file + dateStr;
		} else {
			return file.substring(0, pointPos) + dateStr + "." + extension;
		}
	}

	@Override
	public void run() {
		while (true) {
			LogEntry entry = takeNext();

			// Stop called?
			if (entry == null) {
				break;
			}

			// From our own loggers?
			if (isFromLogger(entry)) {
				continue;
			}

			if (logToFile) {
				writeEntry(entry);
			}
		}
		// Closed on the worker thread, after the last queued entry was written.
		closeStream();
		System.out.println("Logging to file stopped");
	}

	@Override
	public void addEntry(String key, String value) {
		synchronized (this.getEntries()) {
			this.getEntries().put(key, value);
		}
	}

	/**
	 * Returns the live map; code that reads or changes it must synchronize on it, as addEntry
	 * does.
	 */
	public HashMap<String, String> getEntries() {
		return entries;
	}

}
