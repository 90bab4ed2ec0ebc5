/*
 * Keeps a character string's universal tag and raw content bytes, re-encoding them unchanged under
 * a one-byte identifier. The charset only affects format: tag 12 is read as UTF-8, 28 as UTF-32BE,
 * 30 as UTF-16BE, and any other tag as ISO-8859-1.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The ASN.1 character strings (UTF8String, PrintableString, T61String, BMPString ...): the tag and
 * the content bytes as parsed.
 */
class Asn1String extends Asn1Object
{
  private final int tag;
  private final byte[] content;

  Asn1String(int tag, byte[] content)
  {
    this.tag = tag;
    this.content = content.clone();
  }

  private Charset charset()
  {
    switch (tag)
    {
      case 12:
        return StandardCharsets.UTF_8;
      case 28:
        return Charset.forName("UTF-32BE");
      case 30:
        return StandardCharsets.UTF_16BE;
      default:
        // ISO-8859-1 maps every byte to a character, so formatting never fails on arbitrary
        // content.
        return StandardCharsets.ISO_8859_1;
    }
  }

  @Override
  public boolean isString()
  {
    return true;
  }

  @Override
  public void encode(OutputStream os) throws IOException
  {
    // A single identifier byte is correct only for tag numbers below 31, which holds for the tags
    // the parser passes in.
    writeTlv(os, new byte[] { (byte)tag }, content);
  }

  @Override
  public String format(String indent, boolean first)
  {
    return (first ? indent : "") + new String(content, charset());
  }
}
