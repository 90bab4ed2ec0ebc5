package welroren.secsignerext;

/** A certificate of the path uses an algorithm that cannot be checked. */
public class CertPathException extends CertVerificationException {
  private final String algorithm;

  public CertPathException(String message, String algorithm) {
    super(message);
    this.algorithm = algorithm;
  }
}
