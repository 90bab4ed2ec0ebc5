package welroren.secsignerext;

/** A certificate or signature check failed. */
public class CertVerificationException extends Exception {
  public CertVerificationException(String message) {
    super(message);
  }
}
