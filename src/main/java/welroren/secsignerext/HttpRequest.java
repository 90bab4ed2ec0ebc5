package welroren.secsignerext;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * An HTTP request; connect() sends it and reads the response.
 */
public abstract class HttpRequest
{
  private String url;
  private String method;
  private HttpTransport transport;
  private int numTries;
  private int recvTimeout;
  private CertificateValidator validator;
  private boolean useProxy;
  private int connectTimeout;
  private Map<String, String> headers;
  private boolean followRedirects;
  private byte[] response;

  /**
   * @param recvTimeout the read timeout in seconds
   * @param connectTimeout the connect timeout in milliseconds
   */
  protected HttpRequest(String url, String method, HttpTransport transport, int numTries,
    int recvTimeout, CertificateValidator validator, boolean useProxy, int connectTimeout,
    Map<String, String> headers, boolean followRedirects)
  {
    this.url = url;
    this.method = method;
    this.transport = transport;
    this.numTries = numTries;
    this.recvTimeout = recvTimeout;
    this.validator = validator;
    this.useProxy = useProxy;
    this.connectTimeout = connectTimeout;
    this.headers = headers;
    this.followRedirects = followRedirects;
  }

  /**
   * Sends the request, at most numTries times (at least once), until a 2xx response is read.
   */
  public void connect() throws IOException
  {
    IOException last = null;
    for (int i = 0; i < Math.max(1, numTries); i++)
    {
      HttpURLConnection conn = transport.open(url, useProxy, validator);
      try
      {
        conn.setRequestMethod(method);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(recvTimeout * 1000);
        conn.setInstanceFollowRedirects(followRedirects);
        for (Map.Entry<String, String> h : headers.entrySet())
        {
          conn.setRequestProperty(h.getKey(), h.getValue());
        }
        int status = conn.getResponseCode();
        if (status < 200 || status > 299)
        {
          throw new IOException("HTTP status " + status + " from " + url);
        }
        try (InputStream in = conn.getInputStream())
        {
          response = in.readAllBytes();
        }
        return;
      }
      catch (IOException e)
      {
        last = e;
        Log.debug("HTTP " + method + " " + url + " failed (try " + (i + 1) + "): " + e);
      }
      finally
      {
        conn.disconnect();
      }
    }
    throw last;
  }

  /**
   * Returns the first PEM block of the response, or else the raw response (e.g. DER) unless
   * pemOnly is set.
   */
  public PemObject getResponse(boolean pemOnly) throws IOException
  {
    if (null == response)
    {
      throw new IOException("No response from " + url);
    }
    PemObject[] pem = PemReader.readAll(response);
    if (pem.length > 0)
    {
      return pem[0];
    }
    if (pemOnly)
    {
      throw new IOException("The response from " + url + " holds no PEM block");
    }
    return new PemObject(response);
  }
}
