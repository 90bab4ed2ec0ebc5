package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * An ASN.1 INTEGER; the two's-complement content is kept as given.
 */
public class Asn1Integer extends Asn1Object
{
  private final byte[] content;

  public Asn1Integer(BigInteger value)
  {
    this(value.toByteArray());
  }

  /**
   * @param content the two's-complement content octets
   */
  public Asn1Integer(byte[] content)
  {
    this.content = content.clone();
  }

  public BigInteger getValue()
  {
    return new BigInteger(content);
  }

  public BigInteger getBigInteger()
  {
    return getValue();
  }

  /**
   * The content octets, sign byte included.
   */
  public byte[] getBytes()
  {
    return content.clone();
  }

  int universalTag()
  {
    return 2;
  }

  @Override
  public void encode(OutputStream os) throws IOException
  {
    writeTlv(os, new byte[] { (byte)universalTag() }, content);
  }

  @Override
  public String format(String indent, boolean first)
  {
    return (first ? indent : "") + getValue();
  }

  @Override
  public String toStringWithIndent(String indent, boolean first)
  {
    return format(indent, first);
  }
}
