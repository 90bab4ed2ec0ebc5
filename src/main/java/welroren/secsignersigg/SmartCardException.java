package welroren.secsignersigg;

/**
 * Error from a card or card reader. The error code is 0 unless one is given, e.g. 0x25B for a
 * wrong PIN and 0x25A for a canceled PIN entry.
 */
public class SmartCardException
  extends Exception
{
  final int errorCode;


  public SmartCardException(String message)
  {
    this(0, message);
  }

  public SmartCardException(int errorCode, String message)
  {
    super(message);
    this.errorCode = errorCode;
  }
}
