package welroren.secsignersigg;

/**
 * Sends a command APDU and returns the response.
 */
public interface ApduTransmitter
{
  byte[] transmit(byte[] commandApdu, byte numExp)
    throws SmartCardException;
}
