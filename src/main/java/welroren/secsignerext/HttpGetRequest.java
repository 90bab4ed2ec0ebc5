package welroren.secsignerext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request without a body (GET, or another method given by name).
 */
public class HttpGetRequest extends HttpRequest
{
  /**
   * @param recvTimeout the read timeout in seconds
   * @param useProxy whether the system's proxy settings apply
   * @param connectTimeout the connect timeout in milliseconds
   * @param accept the Accept header, or null
   * @param userAgent the User-Agent header, or null
   * @param headers further request headers, or null
   */
  public HttpGetRequest(String url, String method, HttpTransport transport, int numTries,
    int recvTimeout, CertificateValidator validator, boolean useProxy, int connectTimeout,
    String accept, String userAgent, Map<String, String> headers, boolean followRedirects)
  {
    super(url, method, transport, numTries, recvTimeout, validator, useProxy, connectTimeout,
      requestHeaders(accept, userAgent, headers), followRedirects);
  }

  private static Map<String, String> requestHeaders(String accept, String userAgent,
    Map<String, String> headers)
  {
    Map<String, String> all = new LinkedHashMap<String, String>();
    if (null != headers)
    {
      all.putAll(headers);
    }
    if (null != accept)
    {
      all.put("Accept", accept);
    }
    if (null != userAgent)
    {
      all.put("User-Agent", userAgent);
    }
    return all;
  }
}
