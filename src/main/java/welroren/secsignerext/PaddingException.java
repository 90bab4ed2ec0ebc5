package welroren.secsignerext;

/** Data cannot be padded. */
public class PaddingException extends Exception {
  public PaddingException(String message) {
    super(message);
  }
}
