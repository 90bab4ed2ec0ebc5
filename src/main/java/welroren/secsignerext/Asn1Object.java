package welroren.secsignerext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.zip.CRC32;

/**
 * Base of all ASN.1 objects. Each meaning has one real method, the other names of that meaning
 * call it: encode (writeTo, writeEncoded, encodeTo), getEncodedLength (derLength, encodedLength,
 * getEncodedSize, getEncodedLengthDer, getDefiniteLength), getContentLength (valueDerLength,
 * contentLength), getHeaderLength (getEncodedOffset), toByteArray (getEncoded2) and
 * format (toText, toStringIndented, toIndentedString, toStringWithIndent, toDisplayString).
 */
public abstract class Asn1Object
{
  /**
   * The bytes this object was parsed from, null if it was built.
   */
  byte[] rawBytes;

  /**
   * Write the DER encoding to the stream.
   */
  public void encode(OutputStream os) throws IOException
  {
    throw new IOException("No encoding for " + getClass().getName());
  }

  public void writeTo(OutputStream os) throws IOException
  {
    encode(os);
  }

  public void writeEncoded(OutputStream os) throws IOException
  {
    encode(os);
  }

  public void encodeTo(OutputStream os) throws IOException
  {
    encode(os);
  }

  /**
   * The DER encoding (for Asn1OctetString the value octets).
   */
  public byte[] getEncoded() throws IOException
  {
    return der();
  }

  private byte[] der() throws IOException
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    encode(bos);
    return bos.toByteArray();
  }

  /**
   * The full DER encoding, also for octet strings.
   */
  public byte[] toByteArray()
  {
    try
    {
      return der();
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  public byte[] getEncoded2()
  {
    return toByteArray();
  }

  /**
   * The bytes this object was parsed from, else its DER encoding.
   */
  public byte[] getRawBytes()
  {
    return rawBytes != null ? rawBytes.clone() : toByteArray();
  }

  /**
   * The content octets of the DER encoding (without tag and length).
   */
  public byte[] getContent() throws IOException
  {
    byte[] der = der();
    return Arrays.copyOfRange(der, (int)headerLength(der), der.length);
  }

  /**
   * Number of bytes of the whole encoding.
   */
  public long getEncodedLength()
  {
    return toByteArray().length;
  }

  public long derLength()
  {
    return getEncodedLength();
  }

  public long encodedLength()
  {
    return getEncodedLength();
  }

  public long getEncodedSize()
  {
    return getEncodedLength();
  }

  public long getEncodedLengthDer()
  {
    return getEncodedLength();
  }

  public long getDefiniteLength()
  {
    return getEncodedLength();
  }

  /**
   * Number of bytes of the content (without tag and length).
   */
  public long getContentLength()
  {
    return getEncodedLength() - getHeaderLength();
  }

  public long valueDerLength()
  {
    return getContentLength();
  }

  public long contentLength()
  {
    return getContentLength();
  }

  /**
   * Number of bytes of the tag and length octets.
   */
  public long getHeaderLength()
  {
    return headerLength(toByteArray());
  }

  public long getEncodedOffset()
  {
    return getHeaderLength();
  }

  /**
   * CRC32 of the DER encoding.
   */
  public long getChecksum()
  {
    CRC32 crc = new CRC32();
    crc.update(toByteArray());
    return crc.getValue();
  }

  /**
   * Text of this object; first: start the first line with the indent.
   */
  public String format(String indent, boolean first) throws ParseException
  {
    byte[] der;
    try
    {
      der = getEncoded();
    }
    catch (IOException | RuntimeException e)
    {
      return (first ? indent : "") + getClass().getSimpleName();
    }
    return (first ? indent : "") + HexFormat.of().withUpperCase().formatHex(der);
  }

  public String toText(String indent, boolean first) throws ParseException
  {
    return format(indent, first);
  }

  public String toStringIndented(String indent, boolean first) throws ParseException
  {
    return format(indent, first);
  }

  public String toIndentedString(String indent, boolean first) throws ParseException
  {
    return format(indent, first);
  }

  public String toStringWithIndent(String indent, boolean first) throws ParseException
  {
    return format(indent, first);
  }

  public String toDisplayString(String indent, boolean first) throws ParseException
  {
    return format(indent, first);
  }

  /**
   * True for the character string types.
   */
  public boolean isString()
  {
    return false;
  }

  /**
   * Append the bytes as hex, 16 to a line, each line starting with a line break and the indent.
   */
  protected void appendBytes(byte[] data, StringBuffer sb, String indent, boolean flag)
  {
    HexFormat hex = HexFormat.ofDelimiter(" ").withUpperCase();
    for (int i = 0; i < data.length; i += 16)
      sb.append('\n').append(indent).append(hex.formatHex(data, i, Math.min(data.length, i + 16)));
  }

  @Override
  public String toString()
  {
    try
    {
      return format("", false);
    }
    catch (ParseException e)
    {
      return getClass().getSimpleName() + ": " + e.getMessage();
    }
  }

  @Override
  public boolean equals(Object o)
  {
    if (o == this)
      return true;
    if (!(o instanceof Asn1Object))
      return false;
    try
    {
      return Arrays.equals(toByteArray(), ((Asn1Object)o).toByteArray());
    }
    catch (RuntimeException e)
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    try
    {
      return Arrays.hashCode(toByteArray());
    }
    catch (RuntimeException e)
    {
      return 0;
    }
  }

  /**
   * Write identifier, definite length and content.
   */
  static void writeTlv(OutputStream os, byte[] identifier, byte[] content) throws IOException
  {
    os.write(identifier);
    writeLength(os, content.length);
    os.write(content);
  }

  static void writeLength(OutputStream os, int len) throws IOException
  {
    if (len < 128)
    {
      os.write(len);
      return;
    }
    int n = 0;
    for (int l = len; l != 0; l >>>= 8)
      n++;
    os.write(0x80 | n);
    for (int i = n - 1; i >= 0; i--)
      os.write(len >>> (8 * i));
  }

  /**
   * Identifier octets for a tag class (0x00, 0x40, 0x80, 0xC0), constructed flag and number.
   */
  static byte[] identifier(int tagClass, boolean constructed, int tagNo)
  {
    int first = tagClass | (constructed ? 0x20 : 0);
    if (tagNo < 31)
      return new byte[] { (byte)(first | tagNo) };
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bos.write(first | 0x1F);
    int n = 0;
    for (int t = tagNo; t != 0; t >>>= 7)
      n++;
    for (int i = n - 1; i >= 0; i--)
      bos.write(((tagNo >>> (7 * i)) & 0x7F) | (i > 0 ? 0x80 : 0));
    return bos.toByteArray();
  }

  /**
   * Tag and length octets of a DER encoding.
   */
  static long headerLength(byte[] der)
  {
    int i = 1;
    if ((der[0] & 0x1F) == 0x1F)
      while ((der[i++] & 0x80) != 0)
        ;
    int l = der[i] & 0xFF;
    return i + 1 + (l > 0x80 ? l & 0x7F : 0);
  }
}
