package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * An ASN.1 BIT STRING. The content starts with the number of unused bits of the last byte.
 */
public class Asn1BitString extends Asn1Object
{
  private final byte[] content;

  /**
   * @param content the unused-bits byte followed by the bits
   */
  public Asn1BitString(byte[] content)
  {
    this.content = content.clone();
  }

  /**
   * The bits, without the unused-bits byte.
   */
  public byte[] getBytes()
  {
    return Arrays.copyOfRange(content, 1, content.length);
  }

  public int getPadBits()
  {
    return content[0] & 0xFF;
  }

  /**
   * Bit n in ASN.1 numbering: bit 0 is 0x80 of the first byte.
   */
  public boolean isBitSet(int n)
  {
    int i = 1 + n / 8;
    return i < content.length && (content[i] & (0x80 >> (n % 8))) != 0;
  }

  @Override
  public void encode(OutputStream os) throws IOException
  {
    writeTlv(os, new byte[] { 3 }, content);
  }

  @Override
  public String format(String indent, boolean first)
  {
    return (first ? indent : "") + HexFormat.of().withUpperCase().formatHex(getBytes());
  }
}
