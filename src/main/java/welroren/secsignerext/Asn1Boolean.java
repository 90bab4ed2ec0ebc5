/*
 * Holds an ASN.1 BOOLEAN as its single content byte and encodes it as tag 1, length 1.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An ASN.1 BOOLEAN; a parsed value keeps its content byte.
 */
public class Asn1Boolean extends Asn1Object
{
  private final byte value;

  public Asn1Boolean(boolean value)
  {
    // DER requires 0xFF for true.
    this.value = (byte)(value ? 0xFF : 0);
  }

  Asn1Boolean(byte value)
  {
    this.value = value;
  }

  public boolean getValue()
  {
    // Any nonzero parsed byte reads as true, while encode still writes that same byte back.
    return value != 0;
  }

  public boolean isTrue()
  {
    return getValue();
  }

  @Override
  public void encode(OutputStream os) throws IOException
  {
    writeTlv(os, new byte[] { 1 }, new byte[] { value });
  }

  @Override
  public String format(String indent, boolean first)
  {
    return (first ? indent : "") + getValue();
  }
}
