package welroren.secsignersigg;

/**
 * A channel to a card; CardChannelAdapter makes it an ApduTransmitter.
 */
public interface CardChannel
{
  byte[] transmit(byte[] commandApdu, byte numExp)
    throws SmartCardException;
}
