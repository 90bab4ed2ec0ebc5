/*
 * Tests LogManager writing to a plain file, to a date-named file and to an HTTP endpoint as JSON.
 * Constructing a manager is enough for the static LogFormatter and Log calls to reach it. Output
 * arrives with a delay, so the tests poll the file or the request queue. After each test the
 * manager is closed and unregistered.
 */
package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import welroren.secsignerext.Log;

class LoggingTest {

	/**
	 * A fresh directory for each test, so no test reads another test's log file.
	 */
	@TempDir
	File dir;

	/**
	 * Kept in a field so that unregister can close it even when an assertion fails.
	 */
	private LogManager manager;

	/** Stops this test's manager and unregisters it, so that no later test logs into it. */
	@AfterEach
	void unregister() {
		if (manager != null) {
			manager.close();
		}
		LogFormatter.setManager(null, LogFormatter.INFO);
	}

	private static LogConfig config(String... keyValues) {
		Properties p = new Properties();
		// Arguments come in key-value pairs; an odd count makes the last key read past the end of
		// the array.
		for (int i = 0; i < keyValues.length; i += 2) {
			p.setProperty(keyValues[i], keyValues[i + 1]);
		}
		return new LogConfig(p);
	}

	/** Polls the file until it holds the text, at most 20 seconds. */
	private static String waitFor(File file, String text) throws Exception {
		String content = "";
		// 400 rounds of 50 ms give 20 seconds; the last content is returned even without the text,
		// so the assertion message shows what was written.
		for (int i = 0; i < 400 && !content.contains(text); i++) {
			Thread.sleep(50);
			// The file may not exist yet at first, which counts as empty.
			content = file.exists() ? Files.readString(file.toPath(), StandardCharsets.UTF_8) : "";
		}
		return content;
	}

	private void logsToFile(LogConfig config, String fileName) throws Exception {
		manager = new LogManager(config, dir);
		LogFormatter.debug("below the level");
		Log.debug("001 below the level");
		Log.info("info from 001");
		LogFormatter.warning("warning from 002");
		// Waits for the last message only; the earlier messages are expected to be in the file by
		// then.
		String content = waitFor(new File(dir, fileName), "warning from 002");
		assertTrue(content.contains("START LOGGING"), content);
		assertTrue(content.contains("INFO [" + Thread.currentThread().getName() + "] info from 001"), content);
		assertTrue(content.contains("WARNING [" + Thread.currentThread().getName() + "] warning from 002"), content);
		assertFalse(content.contains("below the level"), content);
	}

	@Test
	void plainFile() throws Exception {
		// With logLevel 20 the debug lines are dropped, and the file gets the default name
		// log.txt.
		logsToFile(config("logToFile", "true", "logLevel", "20"), "log.txt");
	}

	@Test
	void dailyFile() throws Exception {
		// The expected name puts today's date as yyyyMMdd in front of the extension of app.log.
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		logsToFile(config("logToFile", "true", "logFileName", "app.log", "dailyRotate", "true", "fullDateNames", "true"),
				"app" + day + ".log");
	}

	@Test
	void logstash() throws Exception {
		LinkedBlockingQueue<String> bodies = new LinkedBlockingQueue<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			// No directory is given, so the output goes to the HTTP endpoint only.
			manager = new LogManager(config("logstashUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/log"), null);
			LogFormatter.error("say \"hi\"");
			String body = null;
			// Waits up to 20 seconds for each request and skips bodies without the message, such
			// as any start entry.
			for (String b; (b = bodies.poll(20, TimeUnit.SECONDS)) != null;) {
				if (b.contains("say")) {
					body = b;
					break;
				}
			}
			assertNotNull(body);
			// The quotes in the message must be escaped as \" inside the JSON string.
			assertTrue(body.startsWith("{") && body.contains("\"message\":\"say \\\"hi\\\"\""), body);
			assertTrue(body.contains("\"logLevel\":40") && body.contains("\"threadName\":\""), body);
			// dateCreated must look like an ISO date-time ending in Z.
			assertTrue(body.matches(".*\"dateCreated\":\"\\d{4}-\\d\\d-\\d\\dT[^\"]*Z\".*"), body);
		} finally {
			if (manager != null) {
				manager.close();
			}
			server.stop(0);
		}
	}
}
