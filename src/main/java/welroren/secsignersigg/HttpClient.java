package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP requests over java.net.
 */
public class HttpClient {

	/**
	 * Sends the request and returns the response body; a status other than 2xx is an IOException.
	 * 
	 * @param port overrides the port of the URL if greater than 0
	 * @param timeout connect and read timeout in milliseconds
	 * @param http11 HttpURLConnection always speaks HTTP/1.1
	 * @param options not used
	 * @param trustAll not supported: HTTPS always checks the server with the JDK's trust store
	 */
	public static byte[] request(String url, String method, HashMap<String, String> headers, byte[] body,
			String contentType, boolean reuseConnection, boolean http11, Proxy proxy, int port, int timeout,
			HttpOptions options, boolean trustAll) throws IOException {
		URL u = new URL(url);
		if (port > 0) {
			u = new URL(u.getProtocol(), u.getHost(), port, u.getFile());
		}
		HttpURLConnection con = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
		try {
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setRequestMethod(method);
			if (!reuseConnection) {
				con.setRequestProperty("Connection", "close");
			}
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					con.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (contentType != null) {
				con.setRequestProperty("Content-Type", contentType);
			}
			if (body != null) {
				con.setDoOutput(true);
				con.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = con.getOutputStream()) {
					out.write(body);
				}
			}
			int status = con.getResponseCode();
			if (status < 200 || status > 299) {
				throw new IOException("HTTP " + method + " " + url + " answered " + status);
			}
			try (InputStream in = con.getInputStream()) {
				return in.readAllBytes();
			}
		} finally {
			if (!reuseConnection) {
				con.disconnect();
			}
		}
	}
}
