package welroren.secsignerext;

/**
 * The decoded content of a PEM block, or raw DER bytes.
 */
public class PemObject
{
  private byte[] bytes;

  public PemObject(byte[] bytes)
  {
    this.bytes = bytes;
  }

  public byte[] getBytes()
  {
    return bytes;
  }
}
