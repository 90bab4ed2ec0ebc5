/*
 * Splits text into PEM blocks and Base64-decodes the body of each, in order; an empty array means
 * no BEGIN marker was found.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Reads the "-----BEGIN ...-----" blocks of a PEM file; text between the blocks is ignored.
 */
public class PemReader
{
  public static PemObject[] readAll(byte[] data) throws IOException
  {
    // ISO-8859-1 maps each byte to one char, so any input decodes and string offsets equal byte
    // offsets.
    String text = new String(data, StandardCharsets.ISO_8859_1);
    List<PemObject> objects = new ArrayList<PemObject>();
    int pos = text.indexOf("-----BEGIN ");
    while (pos >= 0)
    {
      // The body starts after the dashes that close the BEGIN line; the MIME decoder skips the
      // line breaks inside it.
      int start = text.indexOf("-----", pos + 11);
      int end = text.indexOf("-----END ", pos);
      if (start < 0 || end < 0)
      {
        throw new IOException("Unterminated PEM block at offset " + pos);
      }
      try
      {
        objects.add(new PemObject(Base64.getMimeDecoder().decode(text.substring(start + 5, end))));
      }
      catch (IllegalArgumentException e)
      {
        throw new IOException("Bad base64 in PEM block at offset " + pos + ": " + e.getMessage());
      }
      pos = text.indexOf("-----BEGIN ", end);
    }
    return objects.toArray(new PemObject[objects.size()]);
  }
}
