/*
 * Opens an HttpURLConnection for a URL, either directly or through the default proxy selection.
 * For HTTPS it also installs a TLS context with a single trust manager, which converts the server
 * chain to X509Certificate2 objects and hands them, with the URL's host, to the caller's
 * CertificateValidator; any failure there aborts the handshake.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Opens the HTTP(S) connections. An HTTPS server chain is checked by the request's
 * CertificateValidator, which also checks the host name.
 */
public class HttpTransport
{
  private RandomSource randomSource;

  public HttpTransport(RandomSource randomSource)
  {
    this.randomSource = randomSource;
  }

  public HttpURLConnection open(String url, boolean useProxy, final CertificateValidator validator)
    throws IOException
  {
    URL u = new URL(url);
    // With useProxy false, Proxy.NO_PROXY forces a direct connection; otherwise openConnection()
    // applies the default proxy selection.
    HttpURLConnection conn = (HttpURLConnection) (useProxy ? u.openConnection() : u.openConnection(Proxy.NO_PROXY));
    if (conn instanceof HttpsURLConnection)
    {
      // The host comes from the requested URL, so the validator checks the name that was asked
      // for.
      final String host = u.getHost();
      X509TrustManager tm = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
          throws CertificateException
        {
          throw new CertificateException("Client certificates are not accepted");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
          throws CertificateException
        {
          try
          {
            // Each certificate is re-parsed from its DER encoding so the validator receives the
            // package's own certificate type.
            X509Certificate2[] certs = new X509Certificate2[chain.length];
            for (int i = 0; i < chain.length; i++)
            {
              certs[i] = new X509Certificate2(chain[i].getEncoded());
            }
            validator.validate(certs, host);
          }
          catch (Exception e)
          {
            // Wrapping every exception, including runtime ones from parsing, turns any validation
            // failure into a rejected handshake.
            throw new CertificateException("HTTPS server certificate of " + host + " not accepted: " + e, e);
          }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
          return new X509Certificate[0];
        }
      };
      try
      {
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and null randomness lets the
        // context use its default source.
        ctx.init(null, new TrustManager[] { tm }, null);
        ((HttpsURLConnection) conn).setSSLSocketFactory(ctx.getSocketFactory());
        // the validator has checked the host name
        ((HttpsURLConnection) conn).setHostnameVerifier((h, s) -> true);
      }
      catch (GeneralSecurityException e)
      {
        throw new IOException("Can't set up TLS: " + e, e);
      }
    }
    return conn;
  }
}
