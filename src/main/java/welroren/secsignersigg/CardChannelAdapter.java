/*
 * Adapts a CardChannel to the ApduTransmitter interface, forwarding each command APDU and its
 * numExp byte to the channel unchanged.
 */
package welroren.secsignersigg;

class CardChannelAdapter
  implements ApduTransmitter
{
  private CardChannel channel;


  protected CardChannelAdapter(CardChannel channel)
  {
    this.channel = channel;
  }

  @Override
  public byte[] transmit(byte[] commandApdu, byte numExp)
    throws SmartCardException
  {
    return this.channel.transmit(commandApdu, numExp);
  }
}
