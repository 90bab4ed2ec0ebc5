package welroren.secsignersigg;

/**
 * Base of the card readers.
 */
public abstract class CardReader
{
  /**
   * Nothing in this library cancels a reader search, so this is always false.
   */
  static boolean isCanceled()
  {
    return false;
  }

  public abstract boolean isTokenPresent()
    throws SmartCardException;

  public abstract void disconnect();

  public abstract String getReaderInfo();

  public abstract byte[] getAtr()
    throws SmartCardException;

  public abstract byte[] sendApdu(byte[] apdu)
    throws SmartCardException;

  public abstract String getFirmwareVersion();
}
