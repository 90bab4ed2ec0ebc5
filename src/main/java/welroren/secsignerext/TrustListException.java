package welroren.secsignerext;

/**
 * A certificate could not be put into a list of trusted certificates.
 */
public class TrustListException extends Exception
{
  public TrustListException(String message)
  {
    super(message);
  }
}
