/*
 * Encodes ASN.1 NULL as the fixed pair tag 5, length 0, and formats it as the word NULL.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The ASN.1 NULL.
 */
public class Asn1Null extends Asn1Object
{
  @Override
  public void encode(OutputStream os) throws IOException
  {
    os.write(new byte[] { 5, 0 });
  }

  @Override
  public String format(String indent, boolean first)
  {
    return (first ? indent : "") + "NULL";
  }
}
