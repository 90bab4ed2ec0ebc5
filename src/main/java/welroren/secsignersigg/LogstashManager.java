/*
 * Sends log entries to a Logstash endpoint from a daemon worker thread. dispatch queues each entry
 * and wakes the worker, which takes entries in order, skips those raised on logger threads, turns
 * each into a JSON object of its non-null fields and posts it to the configured URL, one request
 * at a time. close sets a stop flag; the worker exits only once the queue is empty.
 */
package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class LogstashManager extends LogManager implements Runnable {

	private volatile boolean stopped = false;
	private LinkedList<LogEntry> queue = new LinkedList<>();
	private String url;

	public LogstashManager(LogConfig logConfig) {
		// Read once here and used for every request.
		this.url = logConfig.getLogstashUrl();

		Thread thread = new Thread(this);
		// isFromLogger matches this prefix, so entries raised on this thread are not sent again.
		thread.setName("LogstashMgr-"
				+ ThreadNames.describe(thread)
				+ ">"
				+ ThreadNames.describeCurrent());
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	protected synchronized void dispatch(LogEntry entry) {
		queue.addLast(entry);
		// Wakes the single worker blocked in takeNext.
		notify();
	}

	private final synchronized LogEntry takeNext() {
		// Is there something to process?
		while (queue.isEmpty()) {
			// Null is returned only when stopped and the queue is empty, so entries queued before
			// close are still sent; an interrupt is printed and the wait resumes.
			if (stopped) {
				return null;
			}
			try {
				wait();
			} catch (InterruptedException e) {
				System.out.println(
						"InterruptedException by wait() in removefirst of LogstashMgr");
			}
		}
		return queue.removeFirst();
	}

	private final void send(LogEntry entry) {
		// Request options are fixed for every call: no extra headers, a JSON content type,
		// HTTP/1.1 and no connection reuse.
		HashMap<String, String> headers = new HashMap<>();
		int port = 0;
		int timeout = Integer.MAX_VALUE;
		boolean http11 = true;
		String contentType = "application/json";
		boolean reuseConnection = false;
		boolean trustAll = false;
		HttpOptions options = null;

		// Only non-null values are added, so missing fields are left out of the JSON object rather
		// than sent as null.
		Map<String, Object> fields = new HashMap<String, Object>();
		String threadName = entry.getThreadName();
		if (null != threadName) {
			fields.put("threadName", threadName);
		}
		String message = entry.getMessage();
		if (null != message) {
			fields.put("message", message);
		}
		Integer logLevel = entry.getLogLevel();
		if (null != logLevel) {
			fields.put("logLevel", logLevel);
		}
		Date dateCreated = entry.getDateCreated();
		if (null != dateCreated) {
			fields.put("dateCreated", dateCreated);
		}
		Long actionCodeTypeId = entry.getActionCodeTypeId();
		if (null != actionCodeTypeId) {
			fields.put("actionCodeTypeId", actionCodeTypeId);
		}
		Long userIdId = entry.getUserIdId();
		if (null != userIdId) {
			fields.put("userIdId", userIdId);
		}
		Long dataProcessId = entry.getDataProcessId();
		if (null != dataProcessId) {
			fields.put("dataProcessId", dataProcessId);
		}
		Long idAffected = entry.getIdAffected();
		if (null != idAffected) {
			fields.put("idAffected", idAffected);
		}
		String boAffected = entry.getBoAffected();
		if (null != boAffected) {
			fields.put("boAffected", boAffected);
		}
		Long idAffected2 = entry.getIdAffected2();
		if (null != idAffected2) {
			fields.put("idAffected2", idAffected2);
		}
		String boAffected2 = entry.getBoAffected2();
		if (null != boAffected2) {
			fields.put("boAffected2", boAffected2);
		}
		Long orgId = entry.getOrgId();
		if (null != orgId) {
			fields.put("orgId", orgId);
		}
		Long secStatus = entry.getSecStatus();
		if (null != secStatus) {
			fields.put("secStatus", secStatus);
		}

		byte[] body = JsonWriter.toJson(fields).getBytes(StandardCharsets.UTF_8);

		try {
			// Connection settings are fetched from GlobalSettings on each request.
			HttpClient.request(url, "POST", headers, body, contentType, reuseConnection, http11, GlobalSettings.getInstance().getConnectionSettings(), port, timeout, options, trustAll);
		} catch (Exception e) {
			// A failed request drops the entry without retry; dumpStack prints this thread's
			// current stack rather than the exception's, and the loop moves on to the next entry.
			Thread.dumpStack();
			System.err.println("Could not send a log message to Logstash at " + url + ": " + e.getMessage());
		}
	}

	@Override
	protected synchronized void close() {
		stopped = true;
		notifyAll();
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

			send(entry);
		}
		System.out.println("Logging to Logstash stopped");
	}

}
