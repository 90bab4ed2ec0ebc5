package welroren.secsignerext;

/**
 * Settings for the HTTP downloads and the jar with the CA list; none (null) unless set.
 */
public class TransportSettings
{
  private static TransportSettings instance;

  private HttpTransport httpTransport;
  private int numTries;
  private int recvTimeout;
  private JarResource jarResource;

  /**
   * @param recvTimeout the read timeout in seconds
   * @param jarResource the jar holding cacert.pem, or null for SecSigner.jar
   */
  TransportSettings(HttpTransport httpTransport, int numTries, int recvTimeout, JarResource jarResource)
  {
    this.httpTransport = httpTransport;
    this.numTries = numTries;
    this.recvTimeout = recvTimeout;
    this.jarResource = jarResource;
  }

  public static TransportSettings getInstance()
  {
    return instance;
  }

  static void setInstance(TransportSettings settings)
  {
    instance = settings;
  }

  public HttpTransport getHttpTransport()
  {
    return httpTransport;
  }

  public int getNumTries()
  {
    return numTries;
  }

  public int getRecvTimeout()
  {
    return recvTimeout;
  }

  public JarResource getJarResource()
  {
    return jarResource;
  }
}
